/*
 * Keeps one row of the Tracker table through ActiveAndroid's Model base class, which turns each
 * @Column field into the named column and supplies loading and saving. Address and serial number
 * can be read back here. Type and active can only be written, and person ties the band to its
 * owner's row.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Tracker model
 *
 * A band registered to a person. Its Address is null until the band has been connected.
 */

@Table(name = "Tracker")
public class Tracker extends Model {

    @SuppressWarnings("unused")
    @Column(name = "Address") private String address;
    @SuppressWarnings("unused")
    @Column(name = "SerialNumber") private String serialNumber;
    @SuppressWarnings("unused")
    @Column(name = "Type") private String type;
    @SuppressWarnings("unused")
    @Column(name = "Active") private boolean active;
    /**
     * ActiveAndroid stores a Model-typed column as a reference to the Person row, so that row must
     * be saved first.
     */
    @SuppressWarnings("unused")
    @Column(name = "Person") private Person person;

    /**
     * ActiveAndroid creates loaded rows through this no-argument constructor, so it has to remain
     * available.
     */
    public Tracker(){
        super();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
