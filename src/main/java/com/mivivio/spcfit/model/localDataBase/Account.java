/*
 * Keeps one row of the Account table through ActiveAndroid's Model base class, which turns each
 * @Column field into the named column and supplies loading and saving. Callers fill a row through
 * the setters and persist it with the inherited Model methods. The active flag can only be written
 * here, since it has a setter but no getter, and person links the row to a Person row.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Account model
 *
 * Login of a person on the server. Only the Active account is the logged one.
 */

@Table(name = "Account")
public class Account extends Model {

    @SuppressWarnings("unused")
    @Column(name = "Email") private String email;
    @SuppressWarnings("unused")
    @Column(name = "Password") private String password;
    @SuppressWarnings("unused")
    @Column(name = "AccessToken") private String accessToken;
    @SuppressWarnings("unused")
    @Column(name = "Active") private boolean active;
    /**
     * ActiveAndroid stores a Model-typed column as a reference to the other row, so the Person
     * must be saved for the link to point anywhere.
     */
    @SuppressWarnings("unused")
    @Column(name = "Person") private Person person;

    /**
     * ActiveAndroid builds the objects it loads from the table through this no-argument
     * constructor, so it must stay public and empty of required setup.
     */
    public Account(){
        super();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
