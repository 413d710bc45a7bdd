package com.mivivio.spcfit.model.localDataBase;

import android.content.Context;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.mivivio.spcfit.model.collection.ActivityDayCollection;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.CardioDayCollection;
import com.mivivio.spcfit.model.collection.CardioDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;

import java.util.Calendar;
import java.util.List;

public class DataBaseManager {
    private static String CLASS = "DATABASE_MANAGER";

    /**
     * Este metodo verifica si la base de datos necesita datos
     * @param context Contextto del activity
     */
    public static void initDatabase(Context context){
        DataBaseModel oldDB = new DataBaseModel(context, "pedometer.db", null, 1);
        DataBaseModel newDB = new DataBaseModel(context,"spcfitness.db",null,1);

        if(DataBaseModel.isEmpty(newDB) && DataBaseModel.exist(oldDB)){
            if(!DataBaseModel.isEmpty(oldDB))
                DataBaseModel.dump(oldDB);
        }

    }

    /**
     * No es muy importante
     * Este metodo muestra la estructura de las tablas y la cantidad de datos que contiene
     * @param context Contexto del activity
     */
    public static void showDatabaseInfo(Context context){

        DataBaseModel newDB = new DataBaseModel(context,"spcfitness.db",null,1);

        try {
            newDB.open();
            newDB.showAllTablesInfo();
            newDB.close();
        }
        catch (Exception ex){
            Log.e(CLASS, ex.getMessage());
        }

    }

    /**
     * Este metodo te ayuda a saber si existe una cuenta con este correo y password
     * @param email Correo a buscar
     * @param password Password a buscar
     * @return null si no hay cuentas o un objeto a la cuenta encontrada
     */
    public static Account checkLogin(String email, String password){
        return new Select()
                .from(Account.class)
                .where("Email = ? and Password = ?", email, password)
                .executeSingle();
    }

    /**
     * Este metodo comprueba la existencia de una cuenta con este correo
     * @param email Correo
     * @return null si no existe o un objeto si existe
     */
    public static Account existAccount(String email){
        return new Select()
                .from(Account.class)
                .where("Email = ? ", email)
                .executeSingle();
    }

    /**
     * Obtenemos la cuenta que está activa
     * @return null o un objeto de la cuenta activa
     */
    public static Account getLoggedAccount(){
        return new Select()
                .from(Account.class)
                .where("Active = ?", true)
                .executeSingle();
    }

    /**
     * Se guarda una cuenta en la base de datos local
     * @param account El objeto de la cuenta a guardar
     */
    public static void saveAccount(Account account){

        account.save();
    }

    /**
     * Medoto para guardar una cuenta y la persona de ésa cuena
     * @param person La persona da la cuenta a guardar
     * @param account La cuenta a guardar
     */
    public static void savePerson(Person person,Account account){

        person.save();
        saveAccount(account);

    }

    /**
     * Este metodo sirve para guardar los datos de un tracker evitando no guardar datos obsoletos, ya que un tracker es único
     * @param tracker Objeto al monitor a guardar
     * @param person La persona de tracker vinculado
     */
    public static void secureSave(Tracker tracker, Person person){
        deleteTracker(person);
        tracker.save();
    }

    /**
     * Este metodo elimina el tracker ligado a una personsa
     * @param person
     */
    public static void deleteTracker(Person person){
        new Delete()
                .from(Tracker.class)
                .where("Person = ?",person.getId())
                .execute();
    }

    /**
     * Este metodo nos trae el tracker ligado a una persona
     * @param person La persona de quien se desea obtener el tracker
     * @return null o un objeto al tracker
     */
    public static Tracker getTracker(Person person){
        return new Select()
                .from(Tracker.class)
                .where("Address is not null and Person = ?",person.getId())
                .executeSingle();
    }

    /**
     * Este metodo guarda o actuliza los detalles de actividad de un dia
     * Unicamente se toman en cuenta los pasos,distancia, calorias y pasos aerobicos
     * Se comparan los detalles recibidos y dependiendo de sus valores estos se guardan o se eliminana
     * @param activityDetailCollection Coleccion de detalles a guardar
     * @param activityDay Dia de actividad dueno de los detalles
     */
    public static void secureSave(ActivityDetailCollection activityDetailCollection, ActivityDay activityDay){

        ActivityDetail oldActivityDetail;
        for (ActivityDetail activityDetail:activityDetailCollection.getCollection()){
            oldActivityDetail = getActivityDetail(activityDetail.getDate(),activityDay);
            if(activityDetail.getCalories() == 0f && activityDetail.getSteps() == 0 && activityDetail.getDistance() == 0f){
                if(oldActivityDetail != null)
                    oldActivityDetail.delete();
            }
            else{
                if(oldActivityDetail == null)
                    oldActivityDetail = activityDetail;
                else{
                    oldActivityDetail.setSteps(activityDetail.getSteps());
                    oldActivityDetail.setDistance(activityDetail.getDistance());
                    oldActivityDetail.setAerobicSteps(activityDetail.getAerobicSteps());
                    oldActivityDetail.setCalories(activityDetail.getCalories());
                }

                oldActivityDetail.setActivityDay(activityDay);
                oldActivityDetail.save();
            }
        }
    }

    /**
     * Este metodo obtiene detalles de actividad con fecha y dia de actividad
     * @param date Fecha a buscar
     * @param activityDay El dueno de los detalles
     * @return null o un objeto de los detalles de actividad
     */
    public static ActivityDetail getActivityDetail(Calendar date, ActivityDay activityDay){
        return new Select()
                .from(ActivityDetail.class)
                .where("Date = ? and ActivityDay = ?", date.getTimeInMillis(), activityDay.getId())
                .executeSingle();
    }

    /**
     * Este metodo te obtiene los detalles de un dia de actividad
     * @param date Fecha a buscar
     * @param person La persona dueña de los datos
     * @return null o el dia de actividad con sus detalles
     */
    public static ActivityDay getDayActivity(Calendar date, Person person){
        ActivityDay response =  new Select()
                .from(ActivityDay.class)
                .where("Date = ? and Person = ?", date.getTimeInMillis(), person.getId())
                .executeSingle();


        if(response != null) {
            if (!Utils.isToday(date)) {
                ActivityDetailCollection detailCollection = new ActivityDetailCollection();
                for (ActivityDetail activityDetail : response.getDetails())
                    detailCollection.add(activityDetail);
                if (detailCollection.getTotalSteps() != response.getSteps()) {
                    response.setSteps(detailCollection.getTotalSteps());
                    response.setCalories(detailCollection.getTotalCalories());
                    response.setDistance(detailCollection.getTotalDistance());
                    response.setSynced(false);
                }
            }
        }
        return response;
    }

    /**
     * Este metodo nos indica del dia de actividad especificado ya existe un objeto definitivo
     * @param date Fecha a buscar
     * @param person Persona duenía de los datos
     * @return true o false
     */
    public static boolean existDefinitiveActivityDay(Calendar date, Person person){
        ActivityDay activityDay = new Select()
                .from(ActivityDay.class)
                .where("Date = ? and Definitive = ? and Person = ?", date.getTimeInMillis(), true, person.getId())
                .executeSingle();

        return activityDay != null;
    }

    /**
     * Datos de un rango de fechas
     * @param startDate Fecha de donde se inicia a recolectar datos
     * @param endDate Fecha donde se finalizan de recolectar datos
     * @param person Persona duena de los datos
     * @return Coleccion que contiene dias de actividad con sus detalles
     */
    public static ActivityDayCollection getActivityData(Calendar startDate,Calendar endDate,Person person){
        ActivityDayCollection response = new ActivityDayCollection();
        response.setStartDate(startDate);
        response.setEndDate(endDate);
        List<ActivityDay> queryList = new Select()
                .from(ActivityDay.class)
                .where("Date BETWEEN ? AND ? and Person = ?",startDate.getTimeInMillis(),endDate.getTimeInMillis(),person.getId())
                .orderBy("Date")
                .execute();

        for(ActivityDay activityDay:queryList)
            response.add(activityDay);

        return response;
    }

    /**
     * Este metodo guarda un dia de actividadd según la fecha, si es de un dia anterior al actual se marca definitivo
     * @param activityDay Dia de actividad a guardar
     * @param person El duenio de los detalles de actividad
     */
    public static void secureSave(ActivityDay activityDay, Person person){
        activityDay.setPerson(person);
        if(!Utils.isToday(activityDay.getDate())){
            activityDay.setDefinitive(true);
            activityDay.save();
        }
        else{
            activityDay.setDefinitive(false);
            activityDay.save();
        }

    }

    /**
     * Este metodo obtiene una cantidad de 10 datos del mas reciente al mas viejo que es definitivo y no está sincronizado
     * @param person La persona duenía de los dios
     * @return Una colección con una cantidad de 10 dias de actividad o 0 dias
     */
    public static ActivityDayCollection getNotSyncedActivityDay(Person person){
        ActivityDayCollection response = new ActivityDayCollection();
        List<ActivityDay> queryList = new Select()
                .from(ActivityDay.class)
                .where("Synced = ? and Definitive = ? and Person = ?", false,true, person.getId())
                .orderBy("Date DESC")
                .limit(10)
                .execute();

        for(ActivityDay activityDay:queryList)
            response.add(activityDay);

        return response;
    }

    /**
     * Este metodo garantiza que todos los datos de los dias pasados sean definitivos
     * @param person La persona a la cual se le deben garantizar los datos
     */
    public static void makeDefinitiveActivity(Person person){
        List<ActivityDay> activityDayList  = new Select()
                .from(ActivityDay.class)
                .where("Date != ? and Definitive != ? and Person = ?", Utils.getTodayCalendar().getTimeInMillis(), true, person.getId())
                .execute();

        for(ActivityDay activityDay:activityDayList){
            activityDay.setDefinitive(true);
            activityDay.save();
        }
    }

    /**
     * Este metodo guarda los datos y genera punteros de una colección de datos pesados
     * @param sleepQualityDetailCollection Coleccion con los datos pesados
     * @param sleepQualityDay Dia vinculado
     */
    public static void secureSave(SleepQualityDetailCollection sleepQualityDetailCollection, SleepQualityDay sleepQualityDay){

        for(SleepQualityDetail sleepQualityDetail:sleepQualityDetailCollection.getCollection()){
            if(sleepQualityDay != null)
                sleepQualityDetail.setSleepQualityDay(sleepQualityDay);

            sleepQualityDetail.save();
        }

    }

    /**
     * Este metodo genera el día de resumen
     * Es el metodo realmente importante para la calidad de sueño
     * Consiste en generar y guardar un dato de sueño que contiene información del total de descanso de una noche, el total de ligero, despierto
     * y profundo
     * @param sleepQualityDetailCollection Colección de detalles de calidad de sueño
     * @param person Persona duenía de los datos
     */
    public static void generateSleepQualityDay(SleepQualityDetailCollection sleepQualityDetailCollection, Person person){
        SleepQualityDay sleepQualityDay = getSleepQualityDay(Utils.getStartOfDay(sleepQualityDetailCollection.getDate()),person);

        if(sleepQualityDay == null) {
            sleepQualityDay = new SleepQualityDay();
            sleepQualityDay.setDate(Utils.getStartOfDay(sleepQualityDetailCollection.getDate()));
            sleepQualityDay.setPerson(person);
            sleepQualityDay.save();
        }

        sleepQualityDay.setAwake(0);
        sleepQualityDay.setLight(0);
        sleepQualityDay.setDeep(0);
        sleepQualityDay.setSynced(false);
        sleepQualityDay.setDefinitive(false);


        secureSave(sleepQualityDetailCollection,sleepQualityDay);

        SleepQualityDetailCollection response = new SleepQualityDetailCollection();

        Calendar startCalendar = Utils.getStartOfDay(sleepQualityDay.getDate());
        Calendar endCalendar = Utils.getEndOfDay(sleepQualityDay.getDate());

        List<SleepQualityDetail> queryList = new Select()
                .from(SleepQualityDetail.class)
                .where("Date BETWEEN ? AND ? AND SleepQualityDay = ?",startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),sleepQualityDay.getId())
                .orderBy("Date")
                .execute();

        for(SleepQualityDetail sleepQualityDetail:queryList)
            response.add(sleepQualityDetail);

        response.setDate(startCalendar);

        if(response.getCollection().size() != 0){
            sleepQualityDay.setAwake(response.getAwakeTotal());
            sleepQualityDay.setLight(response.getLightTotal());
            sleepQualityDay.setDeep(response.getDeepTotal());
            sleepQualityDay.setDate(response.getDate());
        }

        sleepQualityDay.save();
    }

    /**
     * Este metodo obtiene un resumen de una fecha especifica
     * @param date Fecha de sueño a obtener
     * @param person Persona duenía de los datos
     * @return null o el dia de sueño encontrado
     */
    public static SleepQualityDay getSleepQualityDay(Calendar date,Person person){
        return new Select()
                .from(SleepQualityDay.class)
                .where("Date = ? and Person = ?", date.getTimeInMillis(), person.getId())
                .executeSingle();
    }


    /**
     * Este metodo obtiene datos de un rango de fechas
     * @param startDate Fecha de inicio
     * @param endDate Fecha de finalizacion
     * @param person Persona duenía de los datos
     * @return Coleccion con datos resumen de calidad de sueño
     */
    public static SleepQualityDayCollection getSleepQualityData(Calendar startDate,Calendar endDate,Person person){
        SleepQualityDayCollection response = new SleepQualityDayCollection();
        response.setStartDate(startDate);
        response.setEndDate(endDate);
        List<SleepQualityDay> queryList = new Select()
                .from(SleepQualityDay.class)
                .where("Date BETWEEN ? AND ? and Person = ?",startDate.getTimeInMillis(),endDate.getTimeInMillis(),person.getId())
                .orderBy("Date")
                .execute();

        for(SleepQualityDay sleepQualityDay:queryList)
            response.add(sleepQualityDay);

        return response;
    }

    /**
     * Este metodo guarda un dia de sueño y garantiza que soln se marcarán como definitivo los antiguos
     * @param sleepQualityDay Dia de sueño a guardar
     * @param person Persona duenía de los datos
     */
    public static void secureSave(SleepQualityDay sleepQualityDay, Person person){
        sleepQualityDay.setPerson(person);
        if(!Utils.isToday(sleepQualityDay.getDate())){
            sleepQualityDay.setDefinitive(true);
            sleepQualityDay.save();
        }
        else{
            sleepQualityDay.setDefinitive(false);
            sleepQualityDay.save();
        }

    }

    /**
     * Este obtiene una colección con una cantidad de 10 dias de sueño con sus detalles
     * @param person Persona duenía de los datos
     * @return Coleccion con 10 dias de dueño
     */
    public static SleepQualityDayCollection getNotSyncedSleepQualityDay(Person person){
        SleepQualityDayCollection response = new SleepQualityDayCollection();

        List<SleepQualityDay> queryList = new Select()
                .from(SleepQualityDay.class)
                .where("Synced = ? and Definitive = ? and Person = ?", false,true, person.getId())
                .orderBy("Date DESC")
                .limit(10)
                .execute();

        for(SleepQualityDay sleepQualityDay:queryList)
            response.add(sleepQualityDay);

        return response;
    }

    /**
     * Verifica si hay un dia de sueño definitivio para la fecha especificada
     * @param date Fecha a verificar
     * @param person Persona duenía de los datos
     * @return false o true
     */
    public static boolean existDefinitiveSleepQualityDay(Calendar date, Person person){
        SleepQualityDay sleepQualityDay = new Select()
                .from(SleepQualityDay.class)
                .where("Date = ? and Definitive = ? and Person = ?", date.getTimeInMillis(), true, person.getId())
                .executeSingle();

        return sleepQualityDay != null;
    }

    /**
     * Marca como definitvo todos los dias de sueño menores a la fecha actual
     * @param person Persona duenía de los datos
     */
    public static void makeDefinitiveSleepQuality(Person person){
        List<SleepQualityDay> sleepQualityDayList  = new Select()
                .from(SleepQualityDay.class)
                .where("Date != ? and Definitive != ? and Person = ?", Utils.getTodayCalendar().getTimeInMillis(), true, person.getId())
                .execute();

        for(SleepQualityDay sleepQualityDay:sleepQualityDayList){
            sleepQualityDay.setDefinitive(true);
            sleepQualityDay.save();
        }
    }

    /**
     * Este metodo genera el día resumen cada vez que se inserta un detalle de cardio-respiratorio
     * Toma el detalle ingresado y lo inserta respetando las posdiciones
     * Calcula el máximo, minimo, rata y los datos almacenados
     * Si es un día existente lo actualiza en caso contrario genera uno nuevo
     * @param cardioDetail Detalle recibido
     * @param person Persona duenía de los datos
     */
    public static void secureSave(CardioDetail cardioDetail, Person person){
        CardioDay cardioDay = getCardioDay(Utils.getStartOfDay(cardioDetail.getDate()),person);

        if(cardioDay == null) {
            cardioDay = new CardioDay();
            cardioDay.setDate(Utils.getStartOfDay(cardioDetail.getDate()));
            cardioDay.setSynced(false);
            cardioDay.setPerson(person);
            cardioDay.setDefinitive(false);
            cardioDay.save();
        }

        cardioDetail.setCardioDay(cardioDay);
        cardioDetail.save();

        CardioDetailCollection cardioDetailCollection = new CardioDetailCollection();

        Calendar startCalendar = Utils.getStartOfDay(cardioDay.getDate());
        Calendar endCalendar = Utils.getEndOfDay(cardioDay.getDate());

        List<CardioDetail> queryList = new Select()
                .from(CardioDetail.class)
                .where("Date BETWEEN ? AND ? AND CardioDay = ?",startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),cardioDay.getId())
                .orderBy("Date")
                .execute();

        for(CardioDetail cardioD:queryList)
            cardioDetailCollection.add(cardioD);

        cardioDetailCollection.setDate(startCalendar);

        if(cardioDetailCollection.getCollection().size() != 0){
            cardioDay.setMin(cardioDetailCollection.getMin());
            cardioDay.setMax(cardioDetailCollection.getMax());
            cardioDay.setRate(cardioDetailCollection.getRate());
        }

        cardioDay.save();
    }

    /**
     * Guarda en base de datos una colección de datos para cardio
     * @param cardioDetailCollection Coleccion con los detalles
     * @param cardioDay El día resumen a vincular
     */
    public static void secureSave(CardioDetailCollection cardioDetailCollection, CardioDay cardioDay){

        for(CardioDetail cardioDetail:cardioDetailCollection.getCollection()){
            if(cardioDay != null){
                cardioDetail.setCardioDay(cardioDay);
            }
            cardioDetail.save();
        }

    }

    /**
     * Obtiene un día resumen según la fecha
     * @param date Fecha del dia de resuman
     * @param person Persona duenia de los datosa
     * @return Null o un día especifico
     */
    public static CardioDay getCardioDay(Calendar date,Person person){
        return new Select()
                .from(CardioDay.class)
                .where("Date = ? and Person = ?", date.getTimeInMillis(), person.getId())
                .executeSingle();
    }

    /**
     * Obtiene una colección de días dentro de un rango dado
     * @param startDate Fecha de inicio
     * @param endDate Fecha de finalizacion
     * @param person Persona duenia de los datos
     * @return Colecion de días de cardio
     */
    public static CardioDayCollection getCardioData(Calendar startDate,Calendar endDate,Person person){
        CardioDayCollection response = new CardioDayCollection();
        response.setStartDate(startDate);
        response.setEndDate(endDate);
        List<CardioDay> queryList = new Select()
                .from(CardioDay.class)
                .where("Date BETWEEN ? AND ? and Person = ?",startDate.getTimeInMillis(),endDate.getTimeInMillis(),person.getId())
                .orderBy("Date")
                .execute();

        for(CardioDay cardioDay:queryList)
            response.add(cardioDay);

        return response;
    }

    /**
     * Guarda un día de cardio
     * @param cardioDay Dia a guardar
     * @param person Persona duenia de los datos
     */
    public static void secureSave(CardioDay cardioDay, Person person){
        cardioDay.setPerson(person);
        cardioDay.save();
    }

    /**
     * Obtiene una coleccion de días que no estan sincronizados y son definitivos
     * @param person Persona duenía de los datos
     * @return Colección de días
     */
    public static CardioDayCollection getNotSyncedCardioDay(Person person){
        CardioDayCollection response = new CardioDayCollection();

        List<CardioDay> queryList = new Select()
                .from(CardioDay.class)
                .where("Synced = ? and Definitive = ? and Person = ?", false,true, person.getId())
                .orderBy("Date DESC")
                .execute();

        for(CardioDay cardioDay:queryList)
            response.add(cardioDay);

        return response;
    }

    /**
     * Garantiza los dias de cardio menores a la fecha actual
     * @param person Persona duenía de los datos
     */
    public static void makeDefinitiveCardio(Person person){
        List<CardioDay> cardioDayList  = new Select()
                .from(CardioDay.class)
                .where("Date != ? and Definitive = ? and Person = ?", Utils.getTodayCalendar().getTimeInMillis(), false, person.getId())
                .execute();

        for(CardioDay cardioDay:cardioDayList){
            cardioDay.setDefinitive(true);
            cardioDay.save();
        }
    }


}
