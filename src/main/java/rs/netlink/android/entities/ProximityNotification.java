/*
 * Notification definition holding a point (latitude, longitude), a radius, a start and end time,
 * notification text, a target type and id, a frequency and a shown time. Gson fills it from JSON,
 * and it passes between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle every field in one fixed order, and CREATOR connects the constructor to
 * Android's unmarshalling. shown is the only field with a setter.
 */
package rs.netlink.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ProximityNotification implements Parcelable {
    @com.google.gson.annotations.SerializedName(value = "id")
    private String id;

    @com.google.gson.annotations.SerializedName(value = "command")
    private String command;

    /**
     * Boxed types let a missing JSON value stay null. writeValue and readValue carry that null
     * across a parcel.
     */
    @com.google.gson.annotations.SerializedName(value = "latitude")
    private Double latitude;

    @com.google.gson.annotations.SerializedName(value = "longitude")
    private Double longitude;

    @com.google.gson.annotations.SerializedName(value = "radius")
    private Float radius;

    @com.google.gson.annotations.SerializedName(value = "start")
    private Date start;

    @com.google.gson.annotations.SerializedName(value = "end")
    private Date end;

    @com.google.gson.annotations.SerializedName(value = "notification_text")
    private String notificationText;

    @com.google.gson.annotations.SerializedName(value = "target_type")
    private String targetType;

    @com.google.gson.annotations.SerializedName(value = "target_id")
    private String targetId;

    @com.google.gson.annotations.SerializedName(value = "frequency")
    private String frequency;

    @com.google.gson.annotations.SerializedName(value = "shown")
    private Date shown;

    public String getCommand(){
        return command;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public Float getRadius() {
        return radius;
    }

    public Date getShown() {
        return shown;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.command);
        // writeValue writes a type tag before the value, so a null latitude, longitude or radius
        // survives the round trip, which writeDouble could not do.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.radius);
        // A null Date is written as -1 and read back as null. A set Date is written as its
        // getTime() milliseconds, e.g. 1000 reads back as new Date(1000).
        dest.writeLong(this.start != null ? this.start.getTime() : -1);
        dest.writeLong(this.end != null ? this.end.getTime() : -1);
        dest.writeString(this.notificationText);
        dest.writeString(this.targetType);
        dest.writeString(this.targetId);
        dest.writeString(this.frequency);
        dest.writeLong(this.shown != null ? this.shown.getTime() : -1);
    }

    public ProximityNotification() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A field added to only one of
     * the two methods makes every later field read the wrong bytes.
     */
    protected ProximityNotification(Parcel in) {
        this.id = in.readString();
        this.command = in.readString();
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.radius = (Float) in.readValue(Float.class.getClassLoader());
        long tmpStart = in.readLong();
        this.start = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpEnd = in.readLong();
        this.end = tmpEnd == -1 ? null : new Date(tmpEnd);
        this.notificationText = in.readString();
        this.targetType = in.readString();
        this.targetId = in.readString();
        this.frequency = in.readString();
        long tmpShown = in.readLong();
        this.shown = tmpShown == -1 ? null : new Date(tmpShown);
    }

    /**
     * Android calls createFromParcel when unmarshalling, and it delegates to the protected Parcel
     * constructor. newArray builds typed arrays for Parcel array reads.
     */
    public static final Creator<ProximityNotification> CREATOR = new Creator<ProximityNotification>() {
        public ProximityNotification createFromParcel(Parcel source) {
            return new ProximityNotification(source);
        }

        public ProximityNotification[] newArray(int size) {
            return new ProximityNotification[size];
        }
    };

    /**
     * The end field is printed under the label stop.
     */
    @Override
    public String toString() {
        return "ProximityNotification{" +
                "id='" + id + '\'' +
                ", command='" + command + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", start=" + start +
                ", stop=" + end +
                ", notificationText='" + notificationText + '\'' +
                ", targetType='" + targetType + '\'' +
                ", targetId='" + targetId + '\'' +
                ", frequency='" + frequency + '\'' +
                ", shown=" + shown +
                '}';
    }

    public Date getEnd() {
        return end;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setShown(Date shown) {
        this.shown = shown;
    }
}
