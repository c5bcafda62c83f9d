/*
 * Immutable record of one person: name, gender, phone and address, three dates held as longs,
 * childSeq and motherId, picture and thumbnail file names, and the wThumbnail, wPicture and wChild
 * strings. Only id can change, through setId after construction. equals and hashCode cover the
 * sixteen constructor fields but not id, so two records that differ only in id are equal. The
 * second constructor follows the Kotlin default-argument pattern, replacing masked arguments
 * before it delegates to the first.
 */
package app.family.model;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Contact {
  private final String name;
  private final String gender;
  private final String phone;

  private final String address;
  private final long birthDate;

  private final long weddingDate;
  private final long deathDate;
  private final String favorite;
  private final String notes;
  private final int childSeq;
  private final long motherId;
  private final String thumbnailFile;
  private final String wThumbnail;
  private final String pictureFile;
  private final String wPicture;
  private final String wChild;

  public Contact(String contactName, String gender, String phone, String address, long birthDate, long weddingDate, long deathDate, String favorite,
		String notes, int childSeq, long motherId, String thumbnailFile, String wThumbnail, String pictureFile, String wPicture, String wChild) {
    this.name = contactName;
    this.gender = gender;
    this.phone = phone;
    this.address = address;
    this.birthDate = birthDate;
    this.weddingDate = weddingDate;
    this.deathDate = deathDate;
    this.favorite = favorite;
    this.notes = notes;
    this.childSeq = childSeq;
    this.motherId = motherId;
    this.thumbnailFile = thumbnailFile;
    this.wThumbnail = wThumbnail;
    this.pictureFile = pictureFile;
    this.wPicture = wPicture;
    this.wChild = wChild;
  }

/**
 * Not a constructor argument, so it stays 0 until setId is called; it plays no part in equals,
 * hashCode or toString.
 */
private long id;


public final String getAddress() {
    return this.address;
  }

  /**
   * setId is the only mutator; because id is outside equals and hashCode, calling it does not move
   * a Contact within a hash-based collection.
   */
  public final void setId(long id) {
    this.id = id;
  }

  public final long getBirthDate() {
    return this.birthDate;
  }

  public final int getChildSeq() {
    return this.childSeq;
  }

  public final long getId() {
    return this.id;
  }


public final String getName() {
    return this.name;
  }

  public final long getWeddingDate() {
    return weddingDate;
  }

  /**
   * Builds the hash with a multiply-by-31 chain over the sixteen fields in declaration order. A
   * null string adds 0, and each long is folded to an int as (int)(v ^ (v >>> 32)). Example: a
   * birthDate of 0x100000002 folds to 1 ^ 2 = 3. Int overflow in the chain simply wraps.
   */
  @Override
  public int hashCode() {
    String name = this.name;

    int result = (name != null ? name.hashCode() : 0)*31;
    String gender = this.gender;

    result = (result + (gender != null ? gender.hashCode() : 0))*31;
    String phone = this.phone;

    result = (result + (phone != null ? phone.hashCode() : 0))*31;
    String address = this.address;

    result = (result + (address != null ? address.hashCode() : 0))*31;
    long birthDate = this.birthDate;
    long weddingDate = this.weddingDate;
    long deathDate = this.deathDate;
    String favorite = this.favorite;

    result = ((((result + (int) (birthDate ^ (birthDate >>> 32)))*31 + (int) (weddingDate ^ (weddingDate >>> 32)))*31 + (int) (deathDate ^ (deathDate >>> 32)))*31 + (favorite != null ? favorite.hashCode() : 0))*31;
    String notes = this.notes;

    result = ((result + (notes != null ? notes.hashCode() : 0))*31 + childSeq)*31;
    long motherId = this.motherId;
    String thumbnailFile = this.thumbnailFile;

    result = ((result + (int) (motherId ^ (motherId >>> 32)))*31 + (thumbnailFile != null ? thumbnailFile.hashCode() : 0))*31;
    String wThumbnail = this.wThumbnail;

    result = (result + (wThumbnail != null ? wThumbnail.hashCode() : 0))*31;
    String pictureFile = this.pictureFile;

    result = (result + (pictureFile != null ? pictureFile.hashCode() : 0))*31;
    String wPicture = this.wPicture;

    result = (result + (wPicture != null ? wPicture.hashCode() : 0))*31;
    String wChild = this.wChild;

    result = result + (wChild != null ? wChild.hashCode() : 0);
    return result;
  }

  /**
   * The same instance is equal at once. Otherwise obj must be a Contact and all sixteen fields
   * must match: strings through Objects.equals, so two nulls count as equal, and longs and ints by
   * ==.
   */
  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof Contact) {
        Contact contact = (Contact) obj;

        if (Objects.equals(this.name, contact.name) && Objects.equals(this.gender, contact.gender) && Objects.equals(this.phone, contact.phone) && Objects.equals(this.address,
          contact.address)) {
          if (this.birthDate == contact.birthDate) {
            if (this.weddingDate == contact.weddingDate) {
              if (this.deathDate == contact.deathDate && Objects.equals(this.favorite, contact.favorite) && Objects.equals(this.notes, contact.notes)) {
                if (this.childSeq == contact.childSeq) {
                  if (this.motherId == contact.motherId && Objects.equals(this.thumbnailFile, contact.thumbnailFile) && Objects.equals(this.wThumbnail, contact.wThumbnail) && Objects
                          .equals(this.pictureFile, contact.pictureFile) && Objects.equals(this.wPicture, contact.wPicture) && Objects.equals(this.wChild, contact.wChild)) {
                    return true;
                  }
                }
              }
            }
          }
        }
      }
      return false;
    }
    return true;
  }

  // Substitutes the default value for each argument whose bit is set in defaultMask.
  public Contact(String contactName, String gender, String phone, String address, long birthDate, long weddingDate, long deathDate, String favorite,
		String notes, int childSeq, long motherId, String thumbnailFile, String wThumbnail, String pictureFile, String wPicture, String wChild, int defaultMask, DefaultConstructorMarker marker) {
    // Bits 1 and 2 are never tested, so name and gender are always taken as given. phone is bit 4,
    // address bit 8, and each later parameter doubles the bit, up to wChild at 32768. Example:
    // defaultMask 132 (4 + 128) replaces phone with an empty string and favorite with "N" and
    // passes the rest through unchanged. marker is never read.
    this(contactName, gender, (defaultMask & 4) != 0 ? "" : phone, (defaultMask & 8) != 0 ? "" : address, (defaultMask & 16) != 0 ? -9876987654321L : birthDate,
      (defaultMask & 32) != 0 ? -9876987654321L : weddingDate, (defaultMask & 64) != 0 ? -9876987654321L : deathDate, (defaultMask & 128) != 0 ? "N" : favorite,
      (defaultMask & 256) != 0 ? "" : notes, (defaultMask & 512) != 0 ? 0 : childSeq, (defaultMask & 1024) != 0 ? 0 : motherId, (defaultMask & 2048) != 0 ? "" : thumbnailFile,
      (defaultMask & 4096) != 0 ? "N" : wThumbnail, (defaultMask & 8192) != 0 ? "" : pictureFile, (defaultMask & 16384) != 0 ? "N" : wPicture, (defaultMask & 32768) != 0 ? "N" : wChild);
  }

  public final long getDeathDate() {
    return this.deathDate;
  }

  public final String getFavorite() {
    return this.favorite;
  }

  public final String getGender() {
    return this.gender;
  }

  public final String getPhone() {
    return this.phone;
  }

public final long getMotherId() {
    return this.motherId;
  }

  public final String getNotes() {
    return this.notes;
  }

  public final String getPictureFile() {
    return this.pictureFile;
  }

  public final String getThumbnailFile() {
    return this.thumbnailFile;
  }

  public final String getWChild() {
    return this.wChild;
  }

  public final String getWPicture() {
    return this.wPicture;
  }

  public final String getWThumbnail() {
    return this.wThumbnail;
  }

  /**
   * Returns the same weddingDate field as getWeddingDate.
   */
  public final long getWeddiDate() {
    return this.weddingDate;
  }

  @Override
  public String toString() {
    // Not every label matches its field name: phone prints as hp, weddingDate as weddiDate,
    // motherId as mumId, thumbnailFile as thmFile, and so on. id is not printed.
    return new StringBuilder().append("Contact(contactName=").append(this.name).append(", gender=").append(this.gender).append(", hp=").append(this.phone).append(", address=")
      .append(this.address).append(", birthDate=").append(this.birthDate).append(", weddiDate=").append(this.weddingDate).append(", deathDate=").append(this.deathDate)
      .append(", favorite=").append(this.favorite).append(", notes=").append(this.notes).append(", childSeq=").append(this.childSeq).append(", mumId=").append(this.motherId)
      .append(", thmFile=").append(this.thumbnailFile).append(", wThm=").append(this.wThumbnail).append(", picFile=").append(this.pictureFile).append(", wPic=")
      .append(this.wPicture).append(", wChild=").append(this.wChild).append(")").toString();
  }

  }
