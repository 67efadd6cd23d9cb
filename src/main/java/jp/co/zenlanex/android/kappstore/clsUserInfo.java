/*
 * Holds one user's profile, including name, login id, email, department, company, both password
 * entries, role, status, device id, OS version and region. Two constructors differ only in whether
 * device id and OS version are supplied; the shorter one leaves those two fields at "". The
 * accessors read and write the fields directly, and nothing checks that the password and its
 * confirmation match. The fields are package-private, so code in the same package can reach them
 * directly.
 */
package jp.co.zenlanex.android.kappstore;

public class clsUserInfo {
    String strFirstName ="";
    String strLastName ="";
    String strLoginID ="";
    String strEmail ="";
    String strDept ="";
    String strCompany ="";
    /**
     * Kept as given, with no hashing or clearing in this class.
     */
    String strPwd ="";
    String strConfirmPwd ="";
    String strRole ="";
    String strUserStatus ="";
    /**
     * Set only by the longer constructor or setDeviceID.
     */
    String strdeviceId ="";
    String strosVersion ="";
    /**
     * The parameter of the same name in the first constructor shadows this field, which is why the
     * assignment needs this.Region.
     */
    String Region ="";
    /**
     * The eleven-argument form leaves strdeviceId and strosVersion at "".
     */
    public clsUserInfo(String strFirstName,String strLastName,String strLoginID,String strEmail,String strDept,String strCompany,
                       String strPwd,String strConfirmPwd,String strRole,String strUserStatus, String Region){
        this.strFirstName = strFirstName;
        this.strLastName = strLastName;
        this.strLoginID = strLoginID;
        this.strEmail = strEmail;
        this.strDept = strDept;
        this.strCompany = strCompany;
        this.strPwd = strPwd;
        this.strConfirmPwd = strConfirmPwd;
        this.strRole = strRole;
        this.strUserStatus = strUserStatus;
        this.Region = Region;
    }
    /**
     * The thirteen-argument form inserts device id and OS version just before region, so the two
     * constructors disagree on which position holds region.
     */
    public clsUserInfo(String strFirstName,String strLastName,String strLoginID,String strEmail,String strDept,String strCompany,
                       String strPwd,String strConfirmPwd,String strRole,String strUserStatus,String strDeviceID,String strOsVersion, String region){
        this.strFirstName = strFirstName;
        this.strLastName = strLastName;
        this.strLoginID = strLoginID;
        this.strEmail = strEmail;
        this.strDept = strDept;
        this.strCompany = strCompany;
        this.strPwd = strPwd;
        this.strConfirmPwd = strConfirmPwd;
        this.strRole = strRole;
        this.strUserStatus = strUserStatus;
        this.strdeviceId = strDeviceID;
        this.strosVersion = strOsVersion;
        this.Region = region;
    }

    public String getFirstName() {
        return strFirstName;
    }

    public void setFirstName(String name) {
        this.strFirstName=name;
    }

    public String getLastName() {
        return strLastName;
    }
    public void setLastName(String name) {
        this.strLastName=name;
    }

    /**
     * Returns the login id held in strLoginID.
     */
    public String getID() {
        return strLoginID;
    }
    public void setID(String id) {
        this.strLoginID=id;
    }

    public String getEmail() {
        return strEmail;
    }
    public void setEmail(String email) {
        this.strEmail=email;
    }

    public String getDept() {
        return strDept;
    }

    public void setDept(String dept) {
        this.strDept=dept;
    }

    public String getCompany() {
        return strCompany;
    }
    public void setCompany(String comp) {
        this.strCompany=comp;
    }
    public String getPwd() {
        return strPwd;
    }
    public void setPwd(String pwd) {
        this.strPwd=pwd;
    }
    /**
     * Returns the confirmation exactly as stored; any comparison with getPwd must happen in the
     * caller.
     */
    public String getConfirmPwd() {
        return strConfirmPwd;
    }
    public void setConfirmPwd(String confirmPwd) {
        this.strConfirmPwd=confirmPwd;
    }
    public String getRole() {
        return strRole;
    }
    public void setRole(String role) {
        this.strRole=role;
    }
    public  String getUserStatus(){
        return strUserStatus;
    }
    public  void setUserStatus(String userstatus){
        this.strUserStatus=userstatus;
    }
    public  String getDeviceID(){
        return strdeviceId;
    }
    public  void setDeviceID(String deviceId){
        this.strdeviceId=deviceId;
    }
    public  String getOsVersion(){
        return strosVersion;
    }
    public  void setOsVersion(String osVersion){
        this.strosVersion=osVersion;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        this.Region = region;
    }
}
