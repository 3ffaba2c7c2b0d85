/*
 * Holds one tourist-place record from a service response as plain String fields, and lets it cross
 * Activity boundaries as a Parcelable. The public constructor hands the JSONObject to parseJson.
 * parseJson fills the fields one key at a time and turns any value whose text is null, in any
 * letter case, into a Java null. writeToParcel and the private Parcel constructor copy the same
 * fields in the same order, which is how the CREATOR rebuilds the object on the receiving side.
 * The getters only return the stored values, and no shown method changes a field after
 * construction.
 */
package th.co.bridavio.Parameter.Class;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A container class to store NSDI EC: Tourist Place
 * <p/>
 * You can store any NSDI EC: Tourist Place here.<br>
 * This class implements Parcelable interface, so it can be transferred between activity using Intent.
 */
public class NTExtraContentTravel implements Parcelable {

    /* The new fields must be added to both parseJson() and Parcelable method. */
    private String nostraID;
    /**
     * Like the other fields, this stays null if parsing stopped before reaching its key, if the
     * response held a JSON null or the text null, or if a null was carried through a Parcel.
     */
    private String name;
    private String branch;
    /**
     * Each field with an _L or _E suffix is read from a JSON key ending in the same suffix. The
     * suffixes are kept as written.
     */
    private String placeName_L;
    private String village_L;
    private String floor;
    private String travelZone;
    private String tel1;
    private String tel1Ext;
    private String tel2;
    private String tel2Ext;
    private String tel3;
    private String tel3Ext;
    private String mobile1;
    private String mobile2;
    private String fax;
    private String website;
    private String email;
    private String url1;
    private String url2;
    private String facebook;
    private String picture1;
    private String picture2;
    private String picture3;
    /**
     * Open days, open hours, close hours and the close day are kept as the raw service text.
     * Nothing here parses them as days or times.
     */
    private String openDay1;
    private String openHr1;
    private String closeHr1;
    private String openDay2;
    private String openHr2;
    private String closeHr2;
    private String closeDay;
    /**
     * Fees are stored exactly as received. No numeric conversion or currency handling happens in
     * this class.
     */
    private String feeTC;
    private String feeTA;
    private String feeFC;
    private String feeFA;
    private String attraction1_L;
    private String attraction1_E;
    private String attraction2_L;
    private String attraction2_E;
    private String attraction3_L;
    private String attraction3_E;
    private String activity1_L;
    private String activity1_E;
    private String activity2_L;
    private String activity2_E;
    private String history_L;
    private String history_E;
    private String recommend_L;
    private String recommend_E;
    private String highlight_L;
    private String highlight_E;
    private String target;
    private String season;

    /**
     * To create NTExtraContentTravel formats to parse the information from the <code>JSONObject</code>
     * @param travelObj a <code>JSONObject</code> from service response
     */
    public NTExtraContentTravel(@NonNull JSONObject travelObj) {
        // parseJson throws at the first required key that is missing, and this catch swallows that
        // exception, so the object is still built with only part of its data. For example, if
        // Branch is absent, nostraID and name are set while branch through season stay null. The
        // caller gets no signal that the parse was partial.
        try {
            this.parseJson(travelObj);
        } catch (JSONException e) {
            // Do nothing
        }
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the Parcel format. The private Parcel constructor must read the same
        // fields in exactly this order; a field added on only one side shifts every later value
        // into the wrong field. writeString accepts null, so unset fields travel as null.
        dest.writeString(nostraID);
        dest.writeString(name);
        dest.writeString(branch);
        dest.writeString(placeName_L);
        dest.writeString(village_L);
        dest.writeString(floor);
        dest.writeString(travelZone);
        dest.writeString(tel1);
        dest.writeString(tel1Ext);
        dest.writeString(tel2);
        dest.writeString(tel2Ext);
        dest.writeString(tel3);
        dest.writeString(tel3Ext);
        dest.writeString(mobile1);
        dest.writeString(mobile2);
        dest.writeString(fax);
        dest.writeString(website);
        dest.writeString(email);
        dest.writeString(url1);
        dest.writeString(url2);
        dest.writeString(facebook);
        dest.writeString(picture1);
        dest.writeString(picture2);
        dest.writeString(picture3);
        dest.writeString(openDay1);
        dest.writeString(openHr1);
        dest.writeString(closeHr1);
        dest.writeString(openDay2);
        dest.writeString(openHr2);
        dest.writeString(closeHr2);
        dest.writeString(closeDay);
        dest.writeString(feeTC);
        dest.writeString(feeTA);
        dest.writeString(feeFC);
        dest.writeString(feeFA);
        dest.writeString(attraction1_L);
        dest.writeString(attraction1_E);
        dest.writeString(attraction2_L);
        dest.writeString(attraction2_E);
        dest.writeString(attraction3_L);
        dest.writeString(attraction3_E);
        dest.writeString(activity1_L);
        dest.writeString(activity1_E);
        dest.writeString(activity2_L);
        dest.writeString(activity2_E);
        dest.writeString(history_L);
        dest.writeString(history_E);
        dest.writeString(recommend_L);
        dest.writeString(recommend_E);
        dest.writeString(highlight_L);
        dest.writeString(highlight_E);
        dest.writeString(target);
        dest.writeString(season);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the object,
     * for example when taking it back out of an Intent extra. Renaming the field breaks that
     * lookup.
     */
    public static final Parcelable.Creator<NTExtraContentTravel> CREATOR =
            new Parcelable.Creator<NTExtraContentTravel>() {

                @Override
                public NTExtraContentTravel createFromParcel(Parcel in) {
                    return new NTExtraContentTravel(in);
                }

                @Override
                public NTExtraContentTravel[] newArray(int size) {
                    // Only allocates the array. Its slots start null and are filled by the
                    // framework.
                    return new NTExtraContentTravel[size];
                }
            };

    /**
     * Rebuilds the object without any JSON, reading each value in the order writeToParcel wrote
     * it. readString returns null where a null was written.
     */
    private NTExtraContentTravel(Parcel in) {
        nostraID = in.readString();
        name = in.readString();
        branch = in.readString();
        placeName_L = in.readString();
        village_L = in.readString();
        floor = in.readString();
        travelZone = in.readString();
        tel1 = in.readString();
        tel1Ext = in.readString();
        tel2 = in.readString();
        tel2Ext = in.readString();
        tel3 = in.readString();
        tel3Ext = in.readString();
        mobile1 = in.readString();
        mobile2 = in.readString();
        fax = in.readString();
        website = in.readString();
        email = in.readString();
        url1 = in.readString();
        url2 = in.readString();
        facebook = in.readString();
        picture1 = in.readString();
        picture2 = in.readString();
        picture3 = in.readString();
        openDay1 = in.readString();
        openHr1 = in.readString();
        closeHr1 = in.readString();
        openDay2 = in.readString();
        openHr2 = in.readString();
        closeHr2 = in.readString();
        closeDay = in.readString();
        feeTC = in.readString();
        feeTA = in.readString();
        feeFC = in.readString();
        feeFA = in.readString();
        attraction1_L = in.readString();
        attraction1_E = in.readString();
        attraction2_L = in.readString();
        attraction2_E = in.readString();
        attraction3_L = in.readString();
        attraction3_E = in.readString();
        activity1_L = in.readString();
        activity1_E = in.readString();
        activity2_L = in.readString();
        activity2_E = in.readString();
        history_L = in.readString();
        history_E = in.readString();
        recommend_L = in.readString();
        recommend_E = in.readString();
        highlight_L = in.readString();
        highlight_E = in.readString();
        target = in.readString();
        // Season is both the last value written and the last value read. A field appended after it
        // on both sides therefore leaves every earlier value in place.
        season = in.readString();
    }

    /**
     * Parse the information from the <code>JSONObject</code>
     *
     * @param travelObj a <code>JSONObject</code>
     * @throws JSONException if the information can't be parsed from <code>JSONObject</code>
     */
    protected void parseJson(@NonNull JSONObject travelObj) throws JSONException {
        // NostraID is the only key read with optString, so it is the only key that may be absent
        // without stopping the parse. A missing key leaves it empty instead of throwing.
        nostraID = travelObj.optString("NostraID");
        // The string getters return a JSON null as the word null, and this check turns that into a
        // Java null. The comparison ignores case, so a value of NULL or Null is cleared as well.
        if (nostraID != null && nostraID.equalsIgnoreCase("null")) {
            nostraID = null;
        }

        // From here on, getString is used. It throws JSONException when the key is missing, which
        // ends parsing at that key. Every later field then keeps its default null.
        name = travelObj.getString("Name");
        if (name != null && name.equalsIgnoreCase("null")) {
            name = null;
        }

        branch = travelObj.getString("Branch");
        if (branch != null && branch.equalsIgnoreCase("null")) {
            branch = null;
        }

        // getString also accepts numbers and booleans and returns their text. A numeric value in
        // the response is therefore stored as its string form rather than causing a failure.
        placeName_L = travelObj.getString("Place_Name_L");
        if (placeName_L != null && placeName_L.equalsIgnoreCase("null")) {
            placeName_L = null;
        }

        village_L = travelObj.getString("Village_L");
        if (village_L != null && village_L.equalsIgnoreCase("null")) {
            village_L = null;
        }

        floor = travelObj.getString("Floor");
        if (floor != null && floor.equalsIgnoreCase("null")) {
            floor = null;
        }

        // The JSON key read here is Zone, while the field and its getter use the name travelZone.
        travelZone = travelObj.getString("Zone");
        if (travelZone != null && travelZone.equalsIgnoreCase("null")) {
            travelZone = null;
        }

        // Phone numbers and their extensions are read from separate keys and never combined. An
        // extension is kept even when its number is null.
        tel1 = travelObj.getString("Tel1");
        if (tel1 != null && tel1.equalsIgnoreCase("null")) {
            tel1 = null;
        }

        tel1Ext = travelObj.getString("Tel1_Ext");
        if (tel1Ext != null && tel1Ext.equalsIgnoreCase("null")) {
            tel1Ext = null;
        }

        tel2 = travelObj.getString("Tel2");
        if (tel2 != null && tel2.equalsIgnoreCase("null")) {
            tel2 = null;
        }

        tel2Ext = travelObj.getString("Tel2_Ext");
        if (tel2Ext != null && tel2Ext.equalsIgnoreCase("null")) {
            tel2Ext = null;
        }

        tel3 = travelObj.getString("Tel3");
        if (tel3 != null && tel3.equalsIgnoreCase("null")) {
            tel3 = null;
        }

        tel3Ext = travelObj.getString("Tel3_Ext");
        if (tel3Ext != null && tel3Ext.equalsIgnoreCase("null")) {
            tel3Ext = null;
        }

        mobile1 = travelObj.getString("Mobile1");
        if (mobile1 != null && mobile1.equalsIgnoreCase("null")) {
            mobile1 = null;
        }

        mobile2 = travelObj.getString("Mobile2");
        if (mobile2 != null && mobile2.equalsIgnoreCase("null")) {
            mobile2 = null;
        }

        fax = travelObj.getString("Fax");
        if (fax != null && fax.equalsIgnoreCase("null")) {
            fax = null;
        }

        website = travelObj.getString("Website");
        if (website != null && website.equalsIgnoreCase("null")) {
            website = null;
        }

        email = travelObj.getString("Email");
        if (email != null && email.equalsIgnoreCase("null")) {
            email = null;
        }

        url1 = travelObj.getString("URL1");
        if (url1 != null && url1.equalsIgnoreCase("null")) {
            url1 = null;
        }

        url2 = travelObj.getString("URL2");
        if (url2 != null && url2.equalsIgnoreCase("null")) {
            url2 = null;
        }

        facebook = travelObj.getString("Facebook");
        if (facebook != null && facebook.equalsIgnoreCase("null")) {
            facebook = null;
        }

        // Picture values are stored as given. Nothing in this class loads or checks them.
        picture1 = travelObj.getString("Picture1");
        if (picture1 != null && picture1.equalsIgnoreCase("null")) {
            picture1 = null;
        }

        picture2 = travelObj.getString("Picture2");
        if (picture2 != null && picture2.equalsIgnoreCase("null")) {
            picture2 = null;
        }

        picture3 = travelObj.getString("Picture3");
        if (picture3 != null && picture3.equalsIgnoreCase("null")) {
            picture3 = null;
        }

        openDay1 = travelObj.getString("Open_Day1");
        if (openDay1 != null && openDay1.equalsIgnoreCase("null")) {
            openDay1 = null;
        }

        openHr1 = travelObj.getString("Open_Hr1");
        if (openHr1 != null && openHr1.equalsIgnoreCase("null")) {
            openHr1 = null;
        }

        closeHr1 = travelObj.getString("Close_Hr1");
        if (closeHr1 != null && closeHr1.equalsIgnoreCase("null")) {
            closeHr1 = null;
        }

        openDay2 = travelObj.getString("Open_Day2");
        if (openDay2 != null && openDay2.equalsIgnoreCase("null")) {
            openDay2 = null;
        }

        openHr2 = travelObj.getString("Open_Hr2");
        if (openHr2 != null && openHr2.equalsIgnoreCase("null")) {
            openHr2 = null;
        }

        closeHr2 = travelObj.getString("Close_Hr2");
        if (closeHr2 != null && closeHr2.equalsIgnoreCase("null")) {
            closeHr2 = null;
        }

        closeDay = travelObj.getString("Close_Day");
        if (closeDay != null && closeDay.equalsIgnoreCase("null")) {
            closeDay = null;
        }

        feeTC = travelObj.getString("Fee_TC");
        if (feeTC != null && feeTC.equalsIgnoreCase("null")) {
            feeTC = null;
        }

        feeTA = travelObj.getString("Fee_TA");
        if (feeTA != null && feeTA.equalsIgnoreCase("null")) {
            feeTA = null;
        }

        feeFC = travelObj.getString("Fee_FC");
        if (feeFC != null && feeFC.equalsIgnoreCase("null")) {
            feeFC = null;
        }

        feeFA = travelObj.getString("Fee_FA");
        if (feeFA != null && feeFA.equalsIgnoreCase("null")) {
            feeFA = null;
        }

        // From here on, each _L key is read immediately before its _E key. Both must be present,
        // or parsing stops at whichever one is missing.
        attraction1_L = travelObj.getString("Attraction1_L");
        if (attraction1_L != null && attraction1_L.equalsIgnoreCase("null")) {
            attraction1_L = null;
        }

        attraction1_E = travelObj.getString("Attraction1_E");
        if (attraction1_E != null && attraction1_E.equalsIgnoreCase("null")) {
            attraction1_E = null;
        }

        attraction2_L = travelObj.getString("Attraction2_L");
        if (attraction2_L != null && attraction2_L.equalsIgnoreCase("null")) {
            attraction2_L = null;
        }

        attraction2_E = travelObj.getString("Attraction2_E");
        if (attraction2_E != null && attraction2_E.equalsIgnoreCase("null")) {
            attraction2_E = null;
        }

        attraction3_L = travelObj.getString("Attraction3_L");
        if (attraction3_L != null && attraction3_L.equalsIgnoreCase("null")) {
            attraction3_L = null;
        }

        attraction3_E = travelObj.getString("Attraction3_E");
        if (attraction3_E != null && attraction3_E.equalsIgnoreCase("null")) {
            attraction3_E = null;
        }

        activity1_L = travelObj.getString("Activity1_L");
        if (activity1_L != null && activity1_L.equalsIgnoreCase("null")) {
            activity1_L = null;
        }

        activity1_E = travelObj.getString("Activity1_E");
        if (activity1_E != null && activity1_E.equalsIgnoreCase("null")) {
            activity1_E = null;
        }

        activity2_L = travelObj.getString("Activity2_L");
        if (activity2_L != null && activity2_L.equalsIgnoreCase("null")) {
            activity2_L = null;
        }

        activity2_E = travelObj.getString("Activity2_E");
        if (activity2_E != null && activity2_E.equalsIgnoreCase("null")) {
            activity2_E = null;
        }

        history_L = travelObj.getString("History_L");
        if (history_L != null && history_L.equalsIgnoreCase("null")) {
            history_L = null;
        }

        history_E = travelObj.getString("History_E");
        if (history_E != null && history_E.equalsIgnoreCase("null")) {
            history_E = null;
        }

        recommend_L = travelObj.getString("Recommend_L");
        if (recommend_L != null && recommend_L.equalsIgnoreCase("null")) {
            recommend_L = null;
        }

        recommend_E = travelObj.getString("Recommend_E");
        if (recommend_E != null && recommend_E.equalsIgnoreCase("null")) {
            recommend_E = null;
        }

        // The highlight fields are filled from the keys Hilight_L and Hilight_E. A response that
        // uses the spelling Highlight is not read into them.
        highlight_L = travelObj.getString("Hilight_L");
        if (highlight_L != null && highlight_L.equalsIgnoreCase("null")) {
            highlight_L = null;
        }

        highlight_E = travelObj.getString("Hilight_E");
        if (highlight_E != null && highlight_E.equalsIgnoreCase("null")) {
            highlight_E = null;
        }

        target = travelObj.getString("Target");
        if (target != null && target.equalsIgnoreCase("null")) {
            target = null;
        }

        // Season is the last key read, so a record that lacks only this key loses no other field.
        season = travelObj.getString("Season");
        if (season != null && season.equalsIgnoreCase("null")) {
            season = null;
        }

    }

    /**
     * This and the other getters return the stored reference directly. Any of them may return null
     * in the cases described for the fields.
     */
    public String getNostraID() {
        return this.nostraID;
    }

    public String getName() {
        return this.name;
    }

    public String getBranch() {
        return this.branch;
    }

    public String getPlaceName_L() {
        return this.placeName_L;
    }

    public String getVillage_L() {
        return this.village_L;
    }

    public String getFloor() {
        return this.floor;
    }

    public String getTravelZone() {
        return this.travelZone;
    }

    public String getTel1() {
        return this.tel1;
    }

    public String getTel1Ext() {
        return this.tel1Ext;
    }

    public String getTel2() {
        return this.tel2;
    }

    public String getTel2Ext() {
        return this.tel2Ext;
    }

    public String getTel3() {
        return this.tel3;
    }

    public String getTel3Ext() {
        return this.tel3Ext;
    }

    public String getMobile1() {
        return this.mobile1;
    }

    public String getMobile2() {
        return this.mobile2;
    }

    public String getFax() {
        return this.fax;
    }

    public String getWebsite() {
        return this.website;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUrl1() {
        return this.url1;
    }

    public String getUrl2() {
        return this.url2;
    }

    public String getFacebook() {
        return this.facebook;
    }

    public String getPicture1() {
        return this.picture1;
    }

    public String getPicture2() {
        return this.picture2;
    }

    public String getPicture3() {
        return this.picture3;
    }

    public String getOpenDay1() {
        return this.openDay1;
    }

    public String getOpenHr1() {
        return this.openHr1;
    }

    public String getCloseHr1() {
        return this.closeHr1;
    }

    public String getOpenDay2() {
        return this.openDay2;
    }

    public String getOpenHr2() {
        return this.openHr2;
    }

    public String getCloseHr2() {
        return this.closeHr2;
    }

    public String getCloseDay() {
        return this.closeDay;
    }

    public String getFeeTC() {
        return this.feeTC;
    }

    public String getFeeTA() {
        return this.feeTA;
    }

    public String getFeeFC() {
        return this.feeFC;
    }

    public String getFeeFA() {
        return this.feeFA;
    }

    public String getAttraction1_L() {
        return this.attraction1_L;
    }

    public String getAttraction1_E() {
        return this.attraction1_E;
    }

    public String getAttraction2_L() {
        return this.attraction2_L;
    }

    public String getAttraction2_E() {
        return this.attraction2_E;
    }

    public String getAttraction3_L() {
        return this.attraction3_L;
    }

    public String getAttraction3_E() {
        return this.attraction3_E;
    }

    public String getActivity1_L() {
        return this.activity1_L;
    }

    public String getActivity1_E() {
        return this.activity1_E;
    }

    public String getActivity2_L() {
        return this.activity2_L;
    }

    public String getActivity2_E() {
        return this.activity2_E;
    }

    public String getHistory_L() {
        return this.history_L;
    }

    public String getHistory_E() {
        return this.history_E;
    }

    public String getRecommend_L() {
        return this.recommend_L;
    }

    public String getRecommend_E() {
        return this.recommend_E;
    }

    public String getHighlight_L() {
        return this.highlight_L;
    }

    public String getHighlight_E() {
        return this.highlight_E;
    }

    public String getTarget() {
        return this.target;
    }

    public String getSeason() {
        return this.season;
    }

}
