/*
 * Holds the fields of one administrative district record, with getters and setters for part of
 * them. cityCode, district and description start as empty strings, the other text fields as null,
 * and the numbers as zero.
 */
package unnamed;

public abstract class DistrictItem {
    public int level = 0;
    public String adcode = null;
    public int type=0;
    public String pinyin = null;
    public String city = null;
    public String province = null;
    public  String fullName=null;
    public String cityCode = "";
    public long updateTime = 0L;
    public long createTime = 0L;
    public String district = "";
    public int index=0;
    public String description = "";

    /**
     * Formats a labelled value, e.g. "abc" gives mAdcode='abc'; a null argument appears as the
     * text null.
     */
    public static String adcodeToString(String adCode) {
        return "mAdcode='" + adCode + "'";
    }

    /**
     * Same labelled format as adcodeToString, with the pinyin label.
     */
    public static String pinyinToString(String pinyin) {
        return "mPinyin='" + pinyin + "'";
    }

    public final void setCity(String city){
        this.city = city;
    }
    public final String getAdcode(){
        return adcode;
    }


    public final String getCityCode() {
        return cityCode;
    }




    public final void setDistrict(String district) {
        this.district = district;
    }


    public final String getCity() {
        return city;
    }

    public final String getPinyin(){
        return pinyin;
    }

    public final int getType() {
        return type;
    }

    public final String getDescription() {
        return description;
    }
}
