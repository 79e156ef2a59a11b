/*
 * Represents one registered box of crop tied to a worker, crop class, area and price, and turns it
 * into JSON in two formats. toJSON writes short keys with every field and is the local format,
 * while toJSON_WS writes longer keys, a date with or without time and the worker's group looked up
 * from a GroupsList. editBox changes the amount and weight and appends an entry to the
 * modifications list, which both formats write out and readModificationsFromJson can rebuild.
 * getCopy produces a new box with most settings but a fresh date and no edit history.
 */
package model;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisteredBox extends CollectedData {
	private Worker worker;
	private CropClass cropClass;

	/**
	 * Public and not written by toJSON, toJSON_WS or getCopy.
	 */
	public long fileID;
	private Double amount;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
	private Date date;
	private DictionaryItem area;
	private Double price;
	private long profileID = 0;
	private String boxCode;

	private boolean edited = false;
	private long idNave;

	private ArrayList<RegisteredBoxModifications> modifications = new ArrayList<RegisteredBoxModifications>();
	private BigDecimal weight = BigDecimal.ZERO;

	private int scanMethod = 0;
	/**
	 * Defaults to 5 and is written in both JSON formats even when never set.
	 */
	private BigDecimal rating = new BigDecimal(5);
	// For temporary storage, no saved
	private String workerName; 
	private String areaName; 
	private String prodClassName;
	
	
	public int getScanMethod() {
		return scanMethod;
	}

	public void setScanMethod(int scanMethod) {
		this.scanMethod = scanMethod;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public boolean isEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public String getBoxCode() {
		return boxCode;
	}

	public void setBoxCode(String boxCode) {
		this.boxCode = boxCode;
	}

	/**
	 * Running total kept apart from amount; addAmountOrg rounds to one decimal just as addAmount
	 * does.
	 */
	private Double amountOrg = 0.0;

	/**
	 * Sets only the date, box code and display names; worker, amount, crop class, area and price
	 * stay null.
	 */
	public RegisteredBox(Date date, String workerName, String areaName, String className,String boxCode) {
		this.date = date;
		this.boxCode = boxCode;
		this.workerName = workerName;
		this.areaName = areaName;
		this.prodClassName = className;		
	}

	public RegisteredBox(Worker worker, Double amount, CropClass cropClass, DictionaryItem area, Double price) {
		this.worker = worker;
		this.amount = amount;
		this.cropClass = cropClass;
		// Timestamped at construction, which is why getCopy gives the copy the current time rather
		// than the source's date.
		this.date = new Date();
		this.area = area;
		this.price = price;
	}

	public RegisteredBox(Worker worker, Double amount, CropClass cropClass, DictionaryItem area, Double price,
			String boxCode) {
		this.worker = worker;
		this.amount = amount;
		this.cropClass = cropClass;
		this.date = new Date();
		this.area = area;
		this.price = price;
		this.boxCode = boxCode;
	}

	public RegisteredBox(Worker worker, Date date, Double amount, CropClass cropClass, DictionaryItem area, Double price,
			String boxCode) {
		this.worker = worker;
		this.amount = amount;
		this.cropClass = cropClass;
		this.date = date;
		this.area = area;
		this.price = price;
		this.boxCode = boxCode;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public long getProfileID() {
		return profileID;
	}

	public void setProfileID(long profileID) {
		this.profileID = profileID;
	}

	public DictionaryItem getArea() {
		return area;
	}

	public void setArea(DictionaryItem area) {
		this.area = area;
	}

	public Worker getWorker() {
		return worker;
	}

	public void setWorker(Worker worker) {
		this.worker = worker;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	/**
	 * Records the old and new amount with the editing profile's id (0 when profile is null) and
	 * the current time, then replaces amount and weight; the old weight is not kept in the
	 * history.
	 */
	public void editBox(Double newAmount, ScannerProfile profile, BigDecimal newWeight) {
		this.edited = true;
		long scannerProfileID = 0;
		if (profile != null) {
			scannerProfileID = profile.getID();
		}
		modifications.add(new RegisteredBoxModifications(scannerProfileID, new Date(), this.amount, newAmount));
		this.amount = newAmount;
		this.weight = newWeight;
	}

	public void addAmount(Double amount) {
		// Rounds the added value to one decimal before summing, e.g. 2.36 becomes round(23.6) =
		// 24, then 2.4; Math.round rounds halves up, so -0.25 adds -0.2.
		this.amount += Double.valueOf(Math.round(amount * 10d)) / 10d;
	}

	public void addAmountOrg(Double amount) {
		this.amountOrg += Double.valueOf(Math.round(amount * 10d)) / 10d;
	}

	public CropClass getCropClass() {
		return cropClass;
	}

	public void setCropClass(CropClass cropClass) {
		this.cropClass = cropClass;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(getWorker().toString());
		s.append(", ");
		s.append(getAmount());
		s.append(", ");
		s.append(cropClass.getName());
		s.append(", ");
		s.append(area.toString());
		return s.toString();
	}

	/**
	 * Each value after its tag ends with a closing quote and a comma; the last entry "rfg" closes
	 * with a quote and brace instead, so no trailing comma remains.
	 */
	public String toJSON() {
		StringBuilder s = new StringBuilder();
		if (worker!= null  ) {
			s.append("{"+JsonStruct.getAsJsonTag("wrk"));
			s.append(worker.getCode());
			s.append("\",");
		}
		else {
			// Without a worker the "wrk" tag is still written with an empty value so the key is
			// always present.
			s.append("{"+JsonStruct.getAsJsonTag("wrk")+"\",");
			
		}
		s.append(JsonStruct.getAsJsonTag("dt"));
		s.append(df.format(date));
		s.append("\",");
		s.append(JsonStruct.getAsJsonTag("amt"));
		s.append(amount.toString());
		s.append("\",");
		if (area!= null) {
			s.append(JsonStruct.getAsJsonTag("ar"));
			s.append(area.getId());
			s.append("\",");
		}
		else {
			s.append(JsonStruct.getAsJsonTag("ar")+"\",");
			
		}
		s.append(JsonStruct.getAsJsonTag("pr"));
		s.append(price.toString());
		s.append("\",");
		s.append(JsonStruct.getAsJsonTag("cls"));
		s.append(cropClass.getCode());
		s.append("\",");
		s.append(JsonStruct.getAsJsonTag("cd"));
		s.append(this.boxCode);
		s.append("\",");
		// frozen =>isRecordFrozen()
		s.append(JsonStruct.getAsJsonTag("frz"));
		s.append(String.valueOf(isRecordFrozen()));
		s.append("\",");
		// registeredForGroupID =>RegisteredForGroupID
		s.append(JsonStruct.getAsJsonTag("gid"));
		s.append(String.valueOf(registeredForGroupID));
		s.append("\",");
		// profileID =>setProfileID
		s.append(JsonStruct.getAsJsonTag("pid"));
		s.append(String.valueOf(profileID));
		s.append("\",");
		// setEdited
		s.append(JsonStruct.getAsJsonTag("edited"));
		s.append(String.valueOf(edited));
		s.append("\",");
		// rating
		s.append(JsonStruct.getAsJsonTag("rat"));
		s.append(String.valueOf(rating));
		s.append("\",");
		// weight
		if (weight.compareTo(BigDecimal.ZERO) > 0) {
			s.append(JsonStruct.getAsJsonTag("wag"));
			s.append(String.valueOf(weight));
			s.append("\",");
		}
		// scanMethod
		s.append(JsonStruct.getAsJsonTag("smt"));
		s.append(String.valueOf(scanMethod));
		s.append("\",");
		
		// "nvid" appears only for a positive idNave; 0 or negative leaves the key out.
		if (getIdNave()>0) {
			s.append(JsonStruct.getAsJsonTag("nvid"));
			s.append(String.valueOf(getIdNave()));
			s.append("\",");						
		}
		

		// each modification ends with a comma, the last one is cut off
		if (modifications.size() > 0) {
			s.append("\"modif\":[");
			for (RegisteredBoxModifications m : modifications) {
				s.append(m.toJson());
			}
			s.setLength(s.length() - 1);
			s.append("],");
		}
		s.append(JsonStruct.getAsJsonTag("rfg"));
		s.append(String.valueOf(registeredForGroup));
		s.append("\"}");
		return s.toString();
	}


	/**
	 * fullDate picks "yyyy-MM-dd HH:mm:ss" over the day-only "yyyy-MM-dd"; when no group is found
	 * for the worker, or there is no worker, groupId is "0" and groupName empty.
	 */
	public String toJSON_WS(boolean fullDate, GroupsList gr) {
		int editedAsInt;
		WorkersGroup workersGroup = null;
		StringBuilder s = new StringBuilder();
		if (worker != null)
			workersGroup = gr.getGroupByWorker(worker);
		if (worker!= null  ) {
			s.append("{\"worker\":\"");
			s.append(worker.getCode());
			s.append("\",");
		}
		else s.append("{\"worker\":\"\",");
		
		if (fullDate) {
			s.append("\"date\":\"");
			s.append(df.format(date));
			s.append("\",");
		}
		else {
			s.append("\"date\":\"");
			s.append(dt.format(date));
			s.append("\",");
		}
		if (workersGroup == null) {
			s.append("\"groupId\":\"0\",");
			s.append("\"groupName\":\"\",");
		}
		else {
			s.append("\"groupId\":\"");
			s.append(String.valueOf(workersGroup.getId()));
			s.append("\",");

			s.append("\"groupName\":\"");
			s.append(workersGroup.getName());
			s.append("\",");
		}
		s.append("\"amount\":\"");
		s.append(amount.toString());
		s.append("\",");
		if (area != null) {
			s.append("\"area\":\"");
			s.append(area.getId());
			s.append("\",");
		}
		else s.append("\"area\":\"\",");
		
		if (weight.compareTo(BigDecimal.ZERO) > 0) {
			s.append(JsonStruct.getAsJsonTag("wag"));
			s.append(String.valueOf(weight));
			s.append("\",");
		}
		s.append(JsonStruct.getAsJsonTag("smt"));
		s.append(String.valueOf(scanMethod));
		s.append("\",");
		s.append(JsonStruct.getAsJsonTag("rat"));
		s.append(String.valueOf(rating));
		s.append("\",");
		
		if (getIdNave()>0) {
			s.append(JsonStruct.getAsJsonTag("nvid"));
			s.append(String.valueOf(getIdNave()));
			s.append("\",");						
		}
		
		
		// The edited flag goes out as the number 1 or 0 here, while toJSON writes it as true or
		// false.
		if (edited)
			editedAsInt = BigDecimal.ONE.intValue();
		else
			editedAsInt = BigDecimal.ZERO.intValue();

		
		s.append("\"cropClass\":\"");
		// Sends the crop class id here, whereas toJSON sends its code.
		s.append(cropClass.getId());
		s.append("\",");
		s.append("\"pid\":\"");
		s.append(this.profileID);
		s.append("\",");
		s.append("\"edited\":\"");
		s.append(String.valueOf(editedAsInt));
		s.append("\",");
		if (modifications.size() > 0) {
			s.append("\"modif\":[");
			for (RegisteredBoxModifications m : modifications) {
				s.append(m.toJson());
			}
			// Removes the comma that RegisteredBoxModifications.toJson leaves after the last entry
			// before closing the array.
			s.setLength(s.length() - 1);
			s.append("],");
		}
		s.append("\"boxCode\":\"");
		s.append(boxCode);
		s.append("\"}");

		return s.toString();
	}

	public Double getAmountOrg() {
		return amountOrg;
	}

	public void setAmountOrg(Double amountOrg) {
		this.amountOrg = amountOrg;
	}

	private int registeredForGroupID;
	private boolean registeredForGroup;

	public int getRegisteredForGroupID() {
		return registeredForGroupID;
	}

	public void setRegisteredForGroupID(int registeredForGroupID) {
		this.registeredForGroupID = registeredForGroupID;
	}

	public boolean isRegisteredForGroup() {
		return registeredForGroup;
	}

	public void setRegisteredForGroup(boolean registeredForGroup) {
		this.registeredForGroup = registeredForGroup;
	}

	/**
	 * Copies worker, amount, class, area, price, code, group fields, profile, weight, scan method,
	 * idNave and rating; date, edited flag, modifications, amountOrg and display names are not
	 * carried over.
	 */
	public RegisteredBox getCopy() {
		RegisteredBox rb = new RegisteredBox(this.worker, this.amount, this.cropClass, this.area, this.price,
				this.boxCode);
		rb.setRegisteredForGroup(this.registeredForGroup);
		rb.setRegisteredForGroupID(this.getRegisteredForGroupID());
		rb.setProfileID(this.profileID);
		rb.setWeight(this.getWeight());
		rb.setScanMethod(this.scanMethod);
		rb.setIdNave(this.getIdNave());
		rb.setRating(this.rating);
		return rb;
	}

	public void clearModifications() {
		modifications.clear();

	}

	/**
	 * Clears existing modifications first; keys missing from an entry default to profile 0, null
	 * date and amounts of 0.0, while malformed JSON or a bad date throws and leaves the entries
	 * read so far.
	 */
	public void readModificationsFromJson(String json) throws JSONException, ParseException {
			JSONArray arr = new JSONArray(json);
			clearModifications();
			long pid;
			Date dtMod;
			Double amtBM, amtAM;
			for (int i = 0; i < arr.length(); i++) {
				pid = 0;
				dtMod = null;
				amtBM = 0.0;
				amtAM = 0.0;
				if (arr.getJSONObject(i).has("pid"))
					pid = arr.getJSONObject(i).getLong("pid");
				if (arr.getJSONObject(i).has("dtMod"))
					dtMod = df.parse(arr.getJSONObject(i).getString("dtMod"));
				if (arr.getJSONObject(i).has("amtBM"))
					amtBM = arr.getJSONObject(i).getDouble("amtBM");
				if (arr.getJSONObject(i).has("amtAM"))
					amtAM = arr.getJSONObject(i).getDouble("amtAM");
				modifications.add(new RegisteredBoxModifications(pid, dtMod, amtBM, amtAM));
				Log.d("MCM", "  -   modification read");
			}
	}

	public long getIdNave() {
		return idNave;
	}

	public void setIdNave(long idNave) {
		this.idNave = idNave;
	}
	

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getProdClassName() {
		return prodClassName;
	}

	/**
	 * The name ends in a double "e"; callers must use it as spelled.
	 */
	public void setProdClassNamee(String className) {
		this.prodClassName = className;
	}
	

	public String getWorkerName() {
		return workerName;
	}

	public void setWorkerName(String workerName) {
		this.workerName = workerName;
	}

	public BigDecimal getRating() {
		return rating;
	}

	public void setRating(BigDecimal rating) {
		this.rating = rating;
	}
}
