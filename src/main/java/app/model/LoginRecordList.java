/*
 * Collects LoginRecord objects and joins their text forms into one list object.
 */
package app.model;

import java.util.ArrayList;

public class LoginRecordList {
    public ArrayList<LoginRecord> records=new ArrayList<LoginRecord>();

    public ArrayList<LoginRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<LoginRecord> records) {
        this.records = records;
    }

    /**
     * Two records give {list:[r1,r2]}, with commas only between items; an empty list returns null
     * rather than an empty list.
     */
    public String toJson(){
        StringBuffer sb=new StringBuffer();
        if(records.size()>0){
            sb.append("{list:[");
            for(int i=0;i<records.size();i++){
                if(i!=records.size()-1){
                    sb.append(records.get(i).toJson()).append(",");
                }else{
                    sb.append(records.get(i).toJson());
                }
            }
            sb.append("]}");
            return sb.toString();
        }
        return null;
    }
}
