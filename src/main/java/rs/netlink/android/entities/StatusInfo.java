/*
 * Order status with an id, a name and a short name. name can only be set and is read only through
 * toString, which labels statusId as status_id and shortName as short_name.
 */
package rs.netlink.android.entities;

public class StatusInfo {
    private String statusId;

    private String name;

    private String shortName;

    public void setName(String name) {
        this.name = name;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [status_id = " + statusId + ", name = " + name + ", short_name = " + shortName + "]";
    }

    public String getShortName() {
        return shortName;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
}
