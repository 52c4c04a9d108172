/*
 * Serializable store for the app's reference content (help, phone and tips lists, car brands and
 * models, repair shops, emergency rooms, glass entries, page texts and the translation) and for
 * accident report state: counterparties, witnesses, per-area damage images for two cars and
 * surroundings images. Almost every list getter creates an empty collection when its field is null
 * and keeps it, so callers always get a non-null collection they can add to directly, while
 * setters replace the reference. Some methods read the shared App.data, App.sharePreferences and
 * App.myLocation instead of only this object's fields. The translation keeps a load time so it can
 * be refreshed after 12 hours.
 */
package dk.melnenix.bilen.util.model;

import com.google.android.gms.maps.model.LatLng;

import dk.melnenix.bilen.App;
import dk.taltaren.map.v2.NLocationCalculatorV2;
import dk.taltaren.utils.NUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Data implements Serializable {

	/** Metadata **/
	private static final long                                serialVersionUID	          = 3511347240042215283L;
	private String                                           TAG	                      = Data.class.getName();
	private ArrayList<Help>                                  roadHelpList;
	private ArrayList<Help>                                  accidentHelpList;
	private ArrayList<PhoneCategory>                         phoneCategoriesList;
	private ArrayList<TipsCategory>                          tipsCategoryList;
	private ArrayList<Person>                                counterpartiesList;
	private ArrayList<Person>                                whitnessesList;
	private ArrayList<String>                                companiesList;
	private ArrayList<Crashtype>                             crashTypesList;
	private LinkedHashMap<String, Brand>                     brandsList;
	private ArrayList<Model>                                 modelsList;
	private ArrayList<Repairshop>                            repairshopsList;
	private ArrayList<Content>                               introContentList;
	private ArrayList<AccidentImage>                         surroundingsImages;
	private ArrayList<EmergencyRoom>                         emergencyRoomList;
	private ArrayList<Glass>							 	 glassList;
	/**
	 * Maps an area id to the images taken of that area for the first car; the LinkedHashMap keeps
	 * areas in insertion order.
	 */
	private LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers1;
	private LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers2;
	
	private int												 lastClickedAreaId;
	
	/**
	 * Holds System.currentTimeMillis from the last setTranslation call, so it is in milliseconds
	 * and stays 0 until a translation is set.
	 */
	private long                                             translationLastLoadedUnix;
	public Translation                                       translation	        = new Translation();
	
	public ArrayList<String>								 tempHtmlList;
	public HashMap<String,String>							 companiesMap;
	
	public String											 aboutPageHeader;
	public String											 aboutPageContent;       
	public String											 myAutoHeader;
	public String											 myAutoContent;          
	public String											 myDataHeader;
	public String											 myDataContent;          
	public String											 repairShopsHeader;
	/**
	 * The only page text that starts as an empty string; the other header and content strings
	 * start as null.
	 */
	public String											 repairShopsContent = "";
	public String											 glassAdvantagesContent;
	public String											 glassAdvantagesHeader;
	public String											 glassMelnenixCustomer;
	public String											 glassNotMelnenixCustomer;
	
	public String											 tempHtmlListCategoryName = "";
	public String											 tempHtmlListTitleName = "";
	
	
	public ArrayList<String>								 tempHtmlTitles;

	/** Set translation **/
	public void setTranslation(Translation object) {
		translation = object;
		// The load time is stamped here, so any translation set through this method counts as
		// fresh for the next 12 hours.
		translationLastLoadedUnix = System.currentTimeMillis();
	}

	/** Is translation outdated (older than 12 hours) **/
	public boolean isTranslationOutdated() {
		// 43200000 ms is 12 hours (12 * 60 * 60 * 1000), passed to NUtils.isOutdated together with
		// the stored load time.
		return NUtils.isOutdated(43200000L, translationLastLoadedUnix);
	}

	/**
	 * Get all road helps
	 */
	public ArrayList<Help> getRoadHelpList() {
		// Creating the list on first access and storing it means later additions through the
		// returned list are kept in this object.
		if (roadHelpList == null) {
			roadHelpList = new ArrayList<Help>();
		}
		return roadHelpList;
	}

	public void setRoadHelpList(ArrayList<Help> roadHelpList) {
		this.roadHelpList = roadHelpList;
	}

	/**
	 * Get all accident helps
	 */
	public ArrayList<Help> getAccidentHelpList() {
		if (accidentHelpList == null) {
			accidentHelpList = new ArrayList<Help>();
		}
		return accidentHelpList;
	}

	public void setAccidentHelpList(ArrayList<Help> accidentHelpList) {
		this.accidentHelpList = accidentHelpList;
	}

	/**
	 * Get all phone categories
	 */
	public ArrayList<PhoneCategory> getPhoneCategoriesList() {
		if (phoneCategoriesList == null) {
			phoneCategoriesList = new ArrayList<PhoneCategory>();
		}
		return phoneCategoriesList;
	}

	public void setPhoneCategoriesList(ArrayList<PhoneCategory> phoneCategoriesList) {
		this.phoneCategoriesList = phoneCategoriesList;
	}

	/**
	 * Get tip categories
	 */
	public ArrayList<TipsCategory> getTipsCategoriesList() {
		if (tipsCategoryList == null) {
			tipsCategoryList = new ArrayList<TipsCategory>();
		}
		return tipsCategoryList;
	}

	public void setTipsCategoriesList(ArrayList<TipsCategory> tipsCategoryList) {
		this.tipsCategoryList = tipsCategoryList;
	}

	/**
	 * Get counterparties
	 */
	public ArrayList<Person> getCounterpartyList() {
		if (counterpartiesList == null) {
			counterpartiesList = new ArrayList<Person>();
		}
		return counterpartiesList;
	}

	public void setCounterpartyList(ArrayList<Person> counterpartyList) {
		this.counterpartiesList = counterpartyList;
	}

	/**
	 * Get witnesses
	 */
	public ArrayList<Person> getWitnessesList() {
		if (whitnessesList == null) {
			whitnessesList = new ArrayList<Person>();
		}
		return whitnessesList;
	}

	public void setWhitnessesList(ArrayList<Person> whitnessesList) {
		this.whitnessesList = whitnessesList;
	}
	
	/**
	 * Get car 1 areas and their images
	 */
	public LinkedHashMap<Integer, ArrayList<AccidentImage>> getCar1AreaContainers() {
		if (areaContainers1 == null) {
			areaContainers1 = new LinkedHashMap<Integer, ArrayList<AccidentImage>>();
		}
		return areaContainers1;
	}

	public void setCar1AreaContainers(LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers) {
		this.areaContainers1 = areaContainers;
	}
	
	/**
	 * Get car 2 areas and their images
	 */
	public LinkedHashMap<Integer, ArrayList<AccidentImage>> getCar2AreaContainers() {
		if (areaContainers2 == null) {
			areaContainers2 = new LinkedHashMap<Integer, ArrayList<AccidentImage>>();
		}
		return areaContainers2;
	}

	public void setCar2AreaContainers(LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers) {
		this.areaContainers2 = areaContainers;
	}

	public void clearCar1AreaContainers() {
		// Works on App.data rather than this instance and clones its map; the clone is shallow, so
		// each value list is the same object held by the stored map.
		HashMap<Integer, ArrayList<AccidentImage>> tmp = (HashMap<Integer, ArrayList<AccidentImage>>) App.data.getCar1AreaContainers().clone();
		Iterator<Map.Entry<Integer, ArrayList<AccidentImage>>> it = tmp.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<Integer, ArrayList<AccidentImage>> pairs = it.next();
			ArrayList<AccidentImage> imageList = pairs.getValue();
			// Clearing the shared list empties that area in the stored map too, even though the
			// entry is removed only from the clone.
			imageList.clear();
			// Removing through the iterator affects only the clone, so the stored map keeps every
			// area key, each now pointing at an empty list.
			it.remove();
		}
	}

	public void clearCar2AreaContainers() {
		// Same as clearCar1AreaContainers, applied to the second car's areas: each image list is
		// emptied while the area keys stay.
		HashMap<Integer, ArrayList<AccidentImage>> tmp = (HashMap<Integer, ArrayList<AccidentImage>>) App.data.getCar2AreaContainers().clone();
		Iterator<Map.Entry<Integer, ArrayList<AccidentImage>>> it = tmp.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<Integer, ArrayList<AccidentImage>> pairs = it.next();
			ArrayList<AccidentImage> imageList = pairs.getValue();
			imageList.clear();
			it.remove();
		}
	}
	
	
	/**
	 * Get all companies
	 */
	public ArrayList<String> getCompaniesList() {
		if (companiesList == null) {
			companiesList = new ArrayList<String>();
		}
		return companiesList;
	}

	public void setCompaniesList(ArrayList<String> companiesList) {
		this.companiesList = companiesList;
	}

	/**
	 * Get all models from chosen brand
	 */
	public ArrayList<Model> getChosenModelsList() {
		// Brand id saved in shared preferences, or an empty string when none has been chosen,
		// which normally matches no brand.
		String chosenBrand = App.sharePreferences.getString("MY_CAR_BRAND_ID", "");

		// The chosen brand may be missing from the brand list
		ArrayList<Model> modelsList;
		// When the brand is not in the map, a fresh empty list is returned and not stored, so
		// anything added to it is lost.
		if (getBrandsList().get(chosenBrand) == null) {
			modelsList = new ArrayList<Model>();
		} else {
			modelsList = getBrandsList().get(chosenBrand).getModelsList();
			if (modelsList == null) {
				// A brand with a null model list also gets an unstored empty list; the brand
				// itself keeps its null.
				modelsList = new ArrayList<Model>();
			}
		}
		return modelsList;
	}

	/**
	 * Get brand list
	 */
	public LinkedHashMap<String, Brand> getBrandsList() {
		if (brandsList == null) {
			brandsList = new LinkedHashMap<String, Brand>();
		}
		return brandsList;
	}

	public void setBrandsList(LinkedHashMap<String, Brand> brandsList) {
		this.brandsList = brandsList;
	}

	/**
	 * Get models list
	 */
	public ArrayList<Model> getModelsList() {
		// Separate from the model lists held inside each Brand; getChosenModelsList never reads
		// this field.
		if (modelsList == null) {
			modelsList = new ArrayList<Model>();
		}
		return modelsList;
	}

	public void setModelsList(ArrayList<Model> modelsList) {
		this.modelsList = modelsList;
	}

	/**
	 * Get all repair shops
	 */
	public ArrayList<Repairshop> getRepairShopsList() {
		if (repairshopsList == null) {
			repairshopsList = new ArrayList<Repairshop>();
		}
		return repairshopsList;
	}

	public void setRepairShopsList(ArrayList<Repairshop> repairshopsList) {
		this.repairshopsList = repairshopsList;
	}

	/**
	 * Get crash types
	 */
	public ArrayList<Crashtype> getCrashTypesList() {
		if (crashTypesList == null) {
			crashTypesList = new ArrayList<Crashtype>();
		}
		return crashTypesList;
	}

	public void setCrashTypesList(ArrayList<Crashtype> crashTypesList) {
		this.crashTypesList = crashTypesList;
	}

	/**
	 * Get intro content
	 */
	public ArrayList<Content> getIntroContentList() {
		if (introContentList == null) {
			introContentList = new ArrayList<Content>();
		}
		return introContentList;
	}

	public void setIntroContentList(ArrayList<Content> introContentList) {
		this.introContentList = introContentList;
	}

	/**
	 * Get last clicked area id
	 */
	public int getLastClickedAreaId() {
		return lastClickedAreaId;
	}

	public void setLastClickedAreaId(int lastClickedAreaId) {
		this.lastClickedAreaId = lastClickedAreaId;
	}

	/**
	 * Get surroundings AccidentImages
	 */
	public ArrayList<AccidentImage> getSurroundingsImages() {
		// This class has no setter for this list, so it is filled by adding to the instance
		// returned here.
		if (surroundingsImages == null) {
			surroundingsImages = new ArrayList<AccidentImage>();
		}
		return surroundingsImages;

	}

	/**
	 * Get emergency rooms
	 */
	public ArrayList<EmergencyRoom> getEmergencyRoomList() {
		if (emergencyRoomList == null) {
			emergencyRoomList = new ArrayList<EmergencyRoom>();
		}
		return emergencyRoomList;
	}

	/**
	 * Sort emergency rooms by distance
	 */
	public ArrayList<EmergencyRoom> getEmergencyRoomListSortedByDistance() {
		if (emergencyRoomList == null) {
			emergencyRoomList = new ArrayList<EmergencyRoom>();
		}
		// Without a known position, the list is returned in its current order and the stored
		// distances are left unchanged.
		if (App.myLocation == null || App.myLocation.getLatLng() == null) {
			return emergencyRoomList;
		}
		

		for (int i = 0; i < emergencyRoomList.size(); i++) {
			// Each room's distance from the current position is recalculated and stored on the
			// room before sorting, so the comparator reads fresh values.
			LatLng latLng = NLocationCalculatorV2.toLatLng(emergencyRoomList.get(i).getLatitude(), emergencyRoomList.get(i).getLongitude());
			double distance = NLocationCalculatorV2.getDistanceBetweenLatLngs(App.myLocation.getLatLng(), latLng);
			emergencyRoomList.get(i).setDistance(distance);

		}
		// Sorts the stored list in place, so later calls to getEmergencyRoomList also see this
		// order.
		Collections.sort(emergencyRoomList, new EmergencyRoomDistanceComparator());
		return emergencyRoomList;
	}

	/**
	 * Set emergency rooms
	 */
	public void setEmergencyRoomList(ArrayList<EmergencyRoom> emergencyRoomList) {
		this.emergencyRoomList = emergencyRoomList;
	}

	/**
	 * Set glass
	 */
	public void setGlassList(ArrayList<Glass> glassList) {
		this.glassList = glassList;
	}

	/**
	 * Get glass
	 */
	public ArrayList<Glass> getGlassList() {
		if (this.glassList == null) {
			this.glassList = new ArrayList<Glass>();
		}
		return this.glassList;
	}

	/**
	 * Class for sort distance for calculating from own position
	 */
	class EmergencyRoomDistanceComparator implements Comparator<EmergencyRoom> {
		@Override
		public int compare(EmergencyRoom lhs, EmergencyRoom rhs) {
			// E.g. distances 3.2 and 1.5 give 1 for (3.2, 1.5), so the 1.5 room comes first; equal
			// distances return 0 and keep their relative order, since Collections.sort is stable.
			return lhs.getDistance() < rhs.getDistance() ? -1 : (lhs.getDistance() == rhs.getDistance() ? 0 : 1);
		}
	}

}
