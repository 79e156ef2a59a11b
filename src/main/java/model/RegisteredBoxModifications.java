/*
 * Holds one change to a box's amount, the profile id behind it, when it happened and the amount
 * before and after, and writes that as a JSON object with every value quoted.
 */
package model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisteredBoxModifications {
	private long profileID;
	private Date dataMod;
	private Double amountBeforeMod;
	private Double amountAfterMod;
	/**
	 * Formats dataMod with date and time, the same pattern readModificationsFromJson parses
	 * "dtMod" with.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public RegisteredBoxModifications(long profileID, Date dataMod, Double amountBeforeMod, Double amountAfterMod) {
		this.profileID = profileID;
		this.dataMod = dataMod;
		this.amountBeforeMod = amountBeforeMod;
		this.amountAfterMod = amountAfterMod;
	}

	public long getProfileID() {
		return profileID;
	}

	public void setProfileID(long profileID) {
		this.profileID = profileID;
	}

	public Date getDataMod() {
		return dataMod;
	}

	public void setDataMod(Date dataMod) {
		this.dataMod = dataMod;
	}

	public Double getAmountBeforeMod() {
		return amountBeforeMod;
	}

	public void setAmountBeforeMod(Double amountBeforeMod) {
		this.amountBeforeMod = amountBeforeMod;
	}

	public Double getAmountAfterMod() {
		return amountAfterMod;
	}

	public void setAmountAfterMod(Double amountAfterMod) {
		this.amountAfterMod = amountAfterMod;
	}

	// ends with a trailing comma; callers strip the last one
	public String toJson() {
		// Keys "pid", "dtMod", "amtBM" and "amtAM" match those read back by
		// RegisteredBox.readModificationsFromJson.
		return "{\"pid\":\"" + String.valueOf(this.profileID) + "\",\"dtMod\":\"" + df.format(this.dataMod)
				+ "\",\"amtBM\":\"" + this.amountBeforeMod.toString() + "\",\"amtAM\":\""
				+ this.amountAfterMod.toString() + "\"},";
	}
}
