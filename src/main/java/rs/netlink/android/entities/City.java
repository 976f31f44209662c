/*
 * Mutable record for a city, its post code and a place. place can only be set and is read only
 * through toString, which labels postCode as post_code.
 */
package rs.netlink.android.entities;

public class City {

    private String city;
    private String postCode;
    private String place;

    public String getCity() {
        return city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    @Override
    public String toString() {
        return
                "City [city = " + city + ", post_code = " + postCode + ", place = " + place + "]";
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
