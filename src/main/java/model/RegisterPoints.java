/*
 * Holds a list of register points and the boxes registered at them, and reads and writes both as
 * JSON. fromJSON fills the points and boxesFromJSON fills the boxes; each clears its list first
 * and, when any points exist, resets the selection to the first one. The selected point is a
 * reference to one entry of the points list, chosen directly or by name. Boxes can be written out
 * in full or limited to those not frozen, and can be filtered by calendar day.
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
import org.json.JSONObject;

public class RegisterPoints {
	ArrayList  <RegisterPoint>points = new ArrayList  <RegisterPoint>();
	private RegisterPoint selectedRegisterPoint = null;
	/**
	 * Parses each box's "dt" value in boxesFromJSON, so incoming dates must carry hours, minutes
	 * and seconds.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ArrayList <RegistrationPointBox> boxes = new ArrayList <RegistrationPointBox>();
	
	public RegisterPoints () {
		
	}
	/**
	 * The list is cleared before parsing, so a null object or one without "registerPts" leaves no
	 * points while the previous selection stays as it was.
	 */
	public void fromJSON(JSONObject obj){
		try {
			points.clear();
			if (obj != null) {
				if (obj.has("registerPts")) {
					JSONArray arr=obj.getJSONArray("registerPts");
					for (int i=0;i<arr.length();i++){
						 // All four keys "id", "nm", "wg" and "rt" are required; a missing one
						 // throws JSONException, which is caught below and leaves only the points
						 // added before the failing element.
						 long id = arr.getJSONObject(i).getLong("id");
						 String name = arr.getJSONObject(i).getString("nm");
						 boolean isWeight = arr.getJSONObject(i).getBoolean("wg");
						 boolean isRate = arr.getJSONObject(i).getBoolean("rt");
						 Log.d("MCM","New register point: "+name+" ("+String.valueOf(id)+") enableWeight="+String.valueOf(isWeight)+", enableRating="+String.valueOf(isRate));
						 points.add(new RegisterPoint(id,name,isWeight,isRate));
					}
					// An empty array keeps the previous selection, even though that point is no
					// longer in the cleared list.
					if (points.size()>0) {
						selectedRegisterPoint = points.get(0);
					}
				}	
			}		
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d("JSONException!","RegisterPoints.fromJSON: "+e.toString());
		}
	}
	
		/**
		 * Every point is followed by a comma and the last one is cut off, so no points give
		 * {"registerPts":[]} and two give {"registerPts":[a,b]}.
		 */
		public String toJSON() {
			StringBuilder sb = new StringBuilder();
			boolean wasAtLeastOne = false;
			sb.append("{\"registerPts\":[");
			for (RegisterPoint rp : points) {
				sb.append(rp.toJSON());
				sb.append(",");
				wasAtLeastOne = true;
			}
			if (wasAtLeastOne) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]}");
			return sb.toString();
		}
		
		
	public ArrayList<RegisterPoint> getPoints() {
		return points;
	}
	public void setPoints(ArrayList<RegisterPoint> points) {
		// Only the list reference is swapped; selectedRegisterPoint is not updated to match.
		this.points = points;
	}
	public RegisterPoint getSelectedRegisterPoint() {
		return selectedRegisterPoint;
	}
	public void setSelectedRegisterPoint(RegisterPoint selectedRegisterPoint) {
		this.selectedRegisterPoint = selectedRegisterPoint;
	}
	/**
	 * Scans the whole list, so if several points share the name the last one is selected; no match
	 * leaves the selection unchanged.
	 */
	public void setSelectedRegisterPointByName(String selectedRegisterPoint) {
		for (RegisterPoint r : points) {
			if (r.getName().equals(selectedRegisterPoint)) this.selectedRegisterPoint = r;
		}
		
	}
	/**
	 * Names come out in list order, so index i here matches index i in getPoints().
	 */
	public ArrayList <String>getRegisterPointsAsStringArray() {
		ArrayList <String> s = new ArrayList <String>();
		for (RegisterPoint r : points) {
			s.add(r.getName());	
		}
		return s;
		
	}
	public ArrayList<RegistrationPointBox> getBoxes() {
		return boxes;
	}
	public void setBoxes(ArrayList<RegistrationPointBox> boxes) {
		this.boxes = boxes;
	}
	public void registerBox(RegistrationPointBox rb) {
		boxes.add(rb);
	}
	
	
	/**
	 * With onlyNotFrozen true, boxes [frozen A, open B] give {"registerPtsBoxes":[B]}; with false
	 * both are written, and an empty result gives an empty array.
	 */
	public String boxesToJSON(boolean onlyNotFrozen) {
		StringBuilder sb = new StringBuilder();
		boolean wasAtLeastOne = false;
		sb.append("{\"registerPtsBoxes\":[");
		for (RegistrationPointBox rp : boxes) {
			if (!rp.isRecordFrozen() && onlyNotFrozen) {
				sb.append(rp.toJSON());
				sb.append(",");
				wasAtLeastOne = true;	
			}else if(!onlyNotFrozen) {
				sb.append(rp.toJSON());
				sb.append(",");
				wasAtLeastOne = true;
			}
		}
		if (wasAtLeastOne) {
			sb.setLength(sb.length() - 1);
		}
		sb.append("]}");
		return sb.toString();
	}
	
	
	/**
	 * Replaces all boxes; a JSON or date error stops reading at that element and keeps the boxes
	 * added before it.
	 */
	public void boxesFromJSON(JSONObject obj) {
		try {
			boxes.clear();
			if (obj != null) {
				if (obj.has("registerPtsBoxes")) {
					JSONArray arr=obj.getJSONArray("registerPtsBoxes");
					long regPointId,
					  	profileId;
					 String code; 
					 boolean isFrozen;
					 Date dt;
					 BigDecimal weight,rate;
					 int scanMethod = 0;
					 weight = BigDecimal.ZERO;
					 rate = BigDecimal.ZERO;
					
					for (int i=0;i<arr.length();i++){
						 regPointId = arr.getJSONObject(i).getLong("id");
						 profileId = arr.getJSONObject(i).getLong("pi");
						 code = arr.getJSONObject(i).getString("cd");
						 isFrozen = arr.getJSONObject(i).getBoolean("frz");
						 dt = df.parse(arr.getJSONObject(i).getString("dt")); 
						 // Weight and rate are read as doubles and wrapped with
						 // BigDecimal.valueOf, which keeps the double's shortest decimal form.
						 weight = BigDecimal.valueOf(arr.getJSONObject(i).getDouble("wgt"));
						 rate = BigDecimal.valueOf(arr.getJSONObject(i).getDouble("rte"));
						 // Reset on every element so an "smt" value from a previous box does not
						 // carry over to one without the key.
						 scanMethod = 0;
						if (arr.getJSONObject(i).has("smt")) {
							 scanMethod = arr.getJSONObject(i).getInt("smt");
						}
						RegistrationPointBox r= new RegistrationPointBox(code,dt,weight,rate,profileId,regPointId,scanMethod);
						 r.setRecordFrozen(isFrozen);
						 boxes.add(r);
				}
					
					// Re-selects the first point even though only boxes were read here.
					if (points.size()>0) {
						selectedRegisterPoint = points.get(0);
					}
				}	
			}		
			}catch (JSONException e) {
				e.printStackTrace();
				Log.d("JSONException!","RegisterPoints.fromJSON-Boxes: "+e.toString());
			} catch (ParseException e) {
				e.printStackTrace();
				Log.d("JSONException!","RegisterPoints.fromJSON-Boxes(date): "+e.toString());
			}
	}


	/**
	 * formatedDate must be in year-month-day form; each box's date is formatted the same way and
	 * compared as text, so the time of day is ignored.
	 */
	public ArrayList<RegistrationPointBox> getBoxesByDate(String formatedDate) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		ArrayList<RegistrationPointBox> result = new ArrayList<RegistrationPointBox>();
		for (RegistrationPointBox r : boxes) {
			if (dt.format(r.getDate()).equals(formatedDate)) {
				result.add(r);
			}
		}
		return result;
	}
		
}
