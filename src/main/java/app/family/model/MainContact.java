/*
 * Immutable nine-field contact record: id, name, gender, favorite, thumbnail and picture file
 * names with their wThumbnail and wPicture strings, and showOption. Apart from getters it supplies
 * value equality: equals and hashCode cover every field, and toString prints all of them.
 */
package app.family.model;

import java.util.Objects;

public final class MainContact {
    private final long id;
    private final String name;
    private final String gender;
    private final String favorite;
    private final String thumbnailFile;
    private final String wThumbnail;
    private final String pictureFile;
    private final String wPicture;
    private final String showOption;


    /**
     * Eight of the nine arguments are strings, stored as given. Nothing here checks for null, and
     * equals and hashCode accept null strings.
     */
    public MainContact(long id, String contactName, String gender, String favorite, String thumbnailFile, String wThumbnail, String pictureFile, String wPicture, String showOption) {
        this.id = id;
        this.name = contactName;
        this.gender = gender;
        this.favorite = favorite;
        this.thumbnailFile = thumbnailFile;
        this.wThumbnail = wThumbnail;
        this.pictureFile = pictureFile;
        this.wPicture = wPicture;
        this.showOption = showOption;
    }


    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getFavorite() {
        return this.favorite;
    }

    public final String getGender() {
        return this.gender;
    }

    public final String getPictureFile() {
        return this.pictureFile;
    }


    public final String getShowOption() {
        return this.showOption;
    }

    public final String getThumbnailFile() {
        return this.thumbnailFile;
    }

    public final String getWPicture() {
        return this.wPicture;
    }

    public final String getWThumbnail() {
        return this.wThumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise obj must be a MainContact whose id matches
        // by == and whose eight strings each match through Objects.equals, so a null field equals
        // only another null field.
        if (this != obj) {
            if (obj instanceof MainContact) {
                MainContact contact = (MainContact) obj;

                if (id == contact.id && Objects.equals(this.name, contact.name) && Objects.equals(this.gender, contact.gender) && Objects
                        .equals(this.favorite, contact.favorite) && Objects.equals(this.thumbnailFile, contact.thumbnailFile) && Objects
                        .equals(this.wThumbnail, contact.wThumbnail) && Objects.equals(this.pictureFile, contact.pictureFile) && Objects
                        .equals(this.wPicture, contact.wPicture) && Objects.equals(this.showOption, contact.showOption)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds id as (int)(id ^ (id >>> 32)). For each string, in declaration order, it
        // multiplies the running value by 31 and adds that string's hashCode, or 0 for null.
        // Example: id 2 with all strings null gives 2 * 31^8, wrapped to an int by overflow.
        long id = this.id;

        int result = (int) (id ^ (id >>> 32));
        String name = this.name;

        result = (result*31 + (name != null ? name.hashCode() : 0))*31;
        String gender = this.gender;

        result = (result + (gender != null ? gender.hashCode() : 0))*31;
        String favorite = this.favorite;

        result = (result + (favorite != null ? favorite.hashCode() : 0))*31;
        String thumbnailFile = this.thumbnailFile;

        result = (result + (thumbnailFile != null ? thumbnailFile.hashCode() : 0))*31;
        String wThumbnail = this.wThumbnail;

        result = (result + (wThumbnail != null ? wThumbnail.hashCode() : 0))*31;
        String pictureFile = this.pictureFile;

        result = (result + (pictureFile != null ? pictureFile.hashCode() : 0))*31;
        String wPicture = this.wPicture;

        result = (result + (wPicture != null ? wPicture.hashCode() : 0))*31;
        String showOption = this.showOption;

        return result + (showOption != null ? showOption.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints under the label ContactMainActivity instead of the class name, with id shown as
        // contactId.
        return new StringBuilder().append("ContactMainActivity(contactId=").append(this.id).append(", contactName=")
                .append(this.name).append(", gender=").append(this.gender).append(", favorite=")
                .append(this.favorite).append(", thmFile=").append(this.thumbnailFile).append(", wThm=").append(this.wThumbnail)
                .append(", picFile=").append(this.pictureFile).append(", wPic=").append(this.wPicture).append(", showOption=")
                .append(this.showOption).append(")").toString();
    }
}
