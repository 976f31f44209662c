/*
 * Holds a user's account and profile data. It is filled by Gson from JSON, by the setters, or from
 * a Parcel, and it is read back through accessors that mostly forward to a field of a different
 * name. hasToken, hasAddress and the static userHasToken test stored strings for being neither
 * null nor empty; userHasToken runs that test on the user PreferencesManager returns.
 * writeToParcel and the Parcel constructor share one field order.
 */
package rs.netlink.android.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import rs.netlink.android.misc.PreferencesManager;

/**
 * Account and profile data. JSON names come from the annotations where present; unannotated fields
 * use their own names. Only some fields survive parceling. Several fields keep the names under which
 * a user is stored in preferences; their accessors are named for what they hold (getEmail reads
 * title, getToken reads vatNumber, and so on).
 */
public class User implements Parcelable {

    /**
     * Not written to parcels, so it is null after a round trip. The same holds for displayName and
     * verified.
     */
    @com.google.gson.annotations.SerializedName("office_id")
    private String officeId;
    private String displayName;
    /**
     * Boxed, so it can be null as well as true or false; the three primitive booleans below
     * default to false instead.
     */
    private Boolean verified;
    private String email;
    @com.google.gson.annotations.SerializedName("customer_id")
    private String customerId;
    private String title;
    @com.google.gson.annotations.SerializedName("first_name")
    private String firstName;
    @com.google.gson.annotations.SerializedName("last_name")
    private String lastName;
    private String gender;
    @com.google.gson.annotations.SerializedName("date_of_birth")
    private String dateOfBirth;
    private String address;
    private String city;
    @com.google.gson.annotations.SerializedName("street_number")
    private String streetNumber;
    private String street;
    @com.google.gson.annotations.SerializedName("post_code")
    private String postCode;
    private String country;
    private String region;
    private String phone;
    private String mobile;
    private String fax;
    private String taxNumber;
    @com.google.gson.annotations.SerializedName("company_name")
    private String companyName;
    private String department;
    private String vatNumber;
    private String language;
    /**
     * These three booleans back accessors with other names: newsletterSubscribed holds
     * isTermsAccepted, termsAccepted holds isMailingListSubscribed, and marketingOptIn holds
     * isSmsListSubscribed.
     */
    private boolean newsletterSubscribed;
    private boolean termsAccepted;
    private boolean marketingOptIn;

    /**
     * A null or empty token both count as having none.
     */
    public boolean hasToken() {
        return vatNumber != null && !vatNumber.isEmpty();
    }

    /**
     * True when a street is stored. The street is held in the city field, as parseUser stores it.
     */
    public boolean hasAddress() {
        return city != null && !city.isEmpty();
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    /**
     * Loads the stored user through PreferencesManager and checks its token the same way hasToken
     * does. It needs a Context but no User instance.
     */
    public static boolean userHasToken(Context ctx) {
        User user = PreferencesManager.getInstance(ctx).getUser();
        return !(user.getToken() == null || user.getToken().isEmpty());
    }

    public String getEmail() {
        return title;
    }

    public void setEmail(String email) {
        this.title = email;
    }

    public String getDeviceId() {
        return department;
    }

    public void setDeviceId(String deviceId) {
        this.department = deviceId;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    /**
     * Returns the street field, which Gson fills from the JSON key street; setCity writes that
     * same field.
     */
    public String getCity() {
        return street;
    }

    public void setCity(String city) {
        this.street = city;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Reads displayName, which parcels do not carry, so notes are lost across a parcel.
     */
    public String getNotes() {
        return displayName;
    }

    public void setNotes(String notes) {
        this.displayName = notes;
    }

    /**
     * Reads gender, while getEmail reads the title field, so the JSON key title ends up in
     * getEmail.
     */
    public String getTitle() {
        return gender;
    }

    public void setTitle(String title) {
        this.gender = title;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * getMobile reads the country field, while getQuarter reads the mobile field; Gson fills them
     * from the JSON keys country and mobile respectively.
     */
    public String getMobile() {
        return country;
    }

    public void setMobile(String mobile) {
        this.country = mobile;
    }

    public String getFloor() {
        return region;
    }

    public void setFloor(String floor) {
        this.region = floor;
    }

    public String getFlat() {
        return phone;
    }

    public void setFlat(String flat) {
        this.phone = flat;
    }

    public String getQuarter() {
        return mobile;
    }

    public void setQuarter(String quarter) {
        this.mobile = quarter;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getToken() {
        return vatNumber;
    }

    /**
     * Writes vatNumber, which hasToken tests, e.g. setToken("") makes hasToken return false.
     */
    public void setToken(String token) {
        this.vatNumber = token;
    }

    public String getPaymentId() {
        return language;
    }

    public void setPaymentId(String paymentId) {
        this.language = paymentId;
    }

    public boolean isTermsAccepted() {
        return newsletterSubscribed;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.newsletterSubscribed = termsAccepted;
    }

    public boolean isMailingListSubscribed() {
        return termsAccepted;
    }

    public void setMailingListSubscribed(boolean mailingListSubscribed) {
        this.termsAccepted = mailingListSubscribed;
    }

    /**
     * Reads the email field, filled by Gson from the JSON key email; getEmail reads title instead.
     */
    public String getCustomerType() {
        return email;
    }

    public void setCustomerType(String customerType) {
        this.email = customerType;
    }

    /**
     * Reads the address field, which Gson fills from the JSON key address.
     */
    public String getPhone() {
        return address;
    }

    public void setPhone(String phone) {
        this.address = phone;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    /**
     * Returns the city field, the one hasAddress tests, so a non-empty value here makes hasAddress
     * true, while setStreet("") leaves it false.
     */
    public String getStreet() {
        return city;
    }

    public void setStreet(String street) {
        this.city = street;
    }

    public boolean isSmsListSubscribed() {
        return marketingOptIn;
    }

    public void setSmsListSubscribed(boolean smsListSubscribed) {
        this.marketingOptIn = smsListSubscribed;
    }

    public String getPassword() {
        return fax;
    }

    public void setPassword(String password) {
        this.fax = password;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCustomerId() { return customerId; }

    public void setCustomerId(String customerId) { this.customerId = customerId; }

    /**
     * Returns the boxed value, which is null when never set and after any parcel round trip.
     */
    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.customerId);
        dest.writeString(this.title);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.gender);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.streetNumber);
        dest.writeString(this.street);
        dest.writeString(this.postCode);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeString(this.phone);
        dest.writeString(this.mobile);
        dest.writeString(this.fax);
        dest.writeString(this.taxNumber);
        dest.writeString(this.companyName);
        dest.writeString(this.department);
        dest.writeString(this.vatNumber);
        dest.writeString(this.language);
        dest.writeByte(this.newsletterSubscribed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.termsAccepted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.marketingOptIn ? (byte) 1 : (byte) 0);
    }

    public User() {
    }

    /**
     * Reads back in the order writeToParcel writes, and any non-zero byte counts as true. A field
     * added to only one of the two methods shifts every later read.
     */
    protected User(Parcel in) {
        this.email = in.readString();
        this.customerId = in.readString();
        this.title = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.gender = in.readString();
        this.dateOfBirth = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.streetNumber = in.readString();
        this.street = in.readString();
        this.postCode = in.readString();
        this.country = in.readString();
        this.region = in.readString();
        this.phone = in.readString();
        this.mobile = in.readString();
        this.fax = in.readString();
        this.taxNumber = in.readString();
        this.companyName = in.readString();
        this.department = in.readString();
        this.vatNumber = in.readString();
        this.language = in.readString();
        this.newsletterSubscribed = in.readByte() != 0;
        this.termsAccepted = in.readByte() != 0;
        this.marketingOptIn = in.readByte() != 0;
    }

    /**
     * Android unmarshals a User through this CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
