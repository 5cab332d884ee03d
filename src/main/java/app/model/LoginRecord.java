/*
 * Holds a saved user name, password and time, and writes them out as text for LoginRecordList.
 */
package app.model;

import org.json.JSONObject;

public class LoginRecord {
    public String userName;
    public String userPassword;

    public long times;

    public LoginRecord(){}
    public LoginRecord(String userName, String userPassword){
        this.userName=userName;
        this.userPassword=userPassword;
    }

    public Long getTimes() {
        return times;
    }

    /**
     * Unboxes the argument, so null throws NullPointerException.
     */
    public void setTimes(Long times) {
        this.times = times;
    }


    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Keys are written bare and times as a quoted string: userName "a", password "b" and times 5
     * give {userName:"a",userPassword:"b",times:"5"}. JSONObject.quote escapes the two string
     * values.
     */
    public String toJson(){
        StringBuilder json = new StringBuilder();

        json.append("{");
        json.append("userName").append(":").append(JSONObject.quote(userName)).append(",");
        json.append("userPassword").append(":").append(JSONObject.quote(userPassword)).append(",");
        json.append("times").append(":\"").append(times).append("\"");
        json.append("}");
        return json.toString();
    }
}
