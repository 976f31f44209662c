/*
 * Mutable address record with address, city, street and post code strings. address can only be set
 * and is read only through toString, which prints every field and labels postCode as post_code.
 */
package rs.netlink.android.entities;

public class Address {

    private String address;
    private String city;
    private String street;
    private String postCode;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        return
                "Address [address = " + address + ", city = " + city + ", street = " + street + ", post_code = " + postCode + "]";
    }

    public String getCity() {
        return city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
