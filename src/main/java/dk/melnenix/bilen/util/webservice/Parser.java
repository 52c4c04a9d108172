/*
 * Each public parse method reads one answer and stores the result in App.data. The list parsers
 * build fresh collections and hand them to App.data only after every record has parsed, so a
 * JSONException partway through leaves the earlier list in place. parseTranslation and
 * parseContent instead use reflection to write public fields of App.data's objects one key at a
 * time, so fields set before a failure keep their new values. parseModels looks its brand up in
 * the map that parseBrands stored.
 */
package dk.melnenix.bilen.util.webservice;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.util.model.Brand;
import dk.melnenix.bilen.util.model.Content;
import dk.melnenix.bilen.util.model.Crashtype;
import dk.melnenix.bilen.util.model.Data;
import dk.melnenix.bilen.util.model.EmergencyRoom;
import dk.melnenix.bilen.util.model.Glass;
import dk.melnenix.bilen.util.model.Help;
import dk.melnenix.bilen.util.model.Model;
import dk.melnenix.bilen.util.model.PhoneCategory;
import dk.melnenix.bilen.util.model.Phonenumber;
import dk.melnenix.bilen.util.model.Repairshop;
import dk.melnenix.bilen.util.model.Tip;
import dk.melnenix.bilen.util.model.TipsCategory;
import dk.melnenix.bilen.util.model.Translation;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.parser.NJSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the web service's answers into App.data. Every answer holds its result under "data"; a
 * list answer is an array of records, each with its fields under the record's name (e.g.
 * {"data":[{"Brand":{"id":"1","name":"Audi","logo":"..."}}]}). A missing field throws, and the
 * caller reports that as a parse failure.
 */
public class Parser
{
    /**
     * The tag uses getName, so log lines carry the fully qualified class name.
     */
    private static String TAG = Parser.class.getName();

    /**
     * {"data":{"menuPageMyData":"MINE DATA",...}}: each key overwrites the Translation field of that
     * name. Keys with no such field are skipped.
     */
    public static void parseTranslation(NJSONObject json) throws JSONException
    {
        JSONObject data = json.getJSONObject("data");
        // The existing Translation object is changed in place, so texts the answer leaves out keep
        // their earlier values. setTranslation then gets this same object back.
        Translation translation = App.data.translation;
        Iterator<String> keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            try
            {
                // getField finds only public fields, including inherited ones. A non-public field
                // also throws NoSuchFieldException and is logged as if it were missing.
                Field field = Translation.class.getField(key);
                // The target field must be a String; a field of another type makes set throw
                // IllegalArgumentException, which these catches do not handle.
                field.set(translation, data.getString(key));
            } catch (NoSuchFieldException e)
            {
                NLog.w(TAG, "parseTranslation: no text named " + key);
            } catch (IllegalAccessException e)
            {
                // A final field, for example, lands here; its value stays as it was and the loop
                // goes on.
                NLog.w(TAG, "parseTranslation: " + key + " can't be set");
            }
        }
        App.data.setTranslation(translation);
    }

    /**
     * {"data":[{"Brand":{"id","name","logo"}}]}, kept by id
     */
    public static void parseBrands(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        // The LinkedHashMap keeps the server's order and also allows lookup by id. If ids repeat,
        // as in 1, 2, 1, the map holds two entries in the order 1, 2, and entry 1 holds the third
        // record's Brand.
        LinkedHashMap<String, Brand> brands = new LinkedHashMap<String, Brand>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject brand = data.getJSONObject(i).getJSONObject("Brand");
            // The JSON key "logo" becomes the Brand's logoURL.
            brands.put(brand.getString("id"), new Brand(brand.getString("id"), brand.getString("name"), brand.getString("logo")));
        }
        App.data.setBrandsList(brands);
    }

    /**
     * {"data":{"Brand":{"id",...},"CarModel":[{"id","brand_id","name"}]}}: the brand's models go to
     * that brand and become the current model list
     */
    public static void parseModels(NJSONObject json) throws JSONException
    {
        JSONObject data = json.getJSONObject("data");
        // The brand comes from the top-level Brand object, and every model is attached to it
        // whatever its own brand_id says.
        String brandId = data.getJSONObject("Brand").getString("id");
        JSONArray array = data.getJSONArray("CarModel");
        ArrayList<Model> models = new ArrayList<Model>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject model = array.getJSONObject(i);
            models.add(new Model(model.getString("id"), model.getString("brand_id"), model.getString("name")));
        }
        // If the id is not in the brands map, the models still become the current list but are not
        // cached on any brand.
        Brand brand = App.data.getBrandsList().get(brandId);
        if (brand != null)
        {
            brand.setModelsList(models);
        }
        App.data.setModelsList(models);
    }

    /**
     * {"data":[{"InsuranceCompany":{"id","name"}}]}: the names in order, and name to id
     */
    public static void parseCompanies(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<String> companies = new ArrayList<String>();
        // Duplicate names give two entries in the list, but the map keeps only the last id.
        // Example: "Alfa" with id 3 and then with id 7 gives [Alfa, Alfa] and Alfa→7.
        HashMap<String, String> companiesMap = new HashMap<String, String>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject company = data.getJSONObject(i).getJSONObject("InsuranceCompany");
            companies.add(company.getString("name"));
            companiesMap.put(company.getString("name"), company.getString("id"));
        }
        App.data.setCompaniesList(companies);
        // The field is assigned directly, with no setter, and replaces the previous map.
        App.data.companiesMap = companiesMap;
    }

    /**
     * {"data":[{"TipCategory":{"title"},"Tip":[{"title","pages":["html",...]}]}]}
     */
    public static void parseTipslist(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<TipsCategory> categories = new ArrayList<TipsCategory>();
        for (int i = 0; i < data.length(); i++)
        {
            // The category title is also copied into each of its Tips.
            String category = data.getJSONObject(i).getJSONObject("TipCategory").getString("title");
            JSONArray tipsArray = data.getJSONObject(i).getJSONArray("Tip");
            ArrayList<Tip> tips = new ArrayList<Tip>();
            for (int t = 0; t < tipsArray.length(); t++)
            {
                JSONObject tip = tipsArray.getJSONObject(t);
                // The pages array becomes a list of strings in the same order.
                tips.add(new Tip(tip.getString("title"), category, toStringList(tip.getJSONArray("pages"))));
            }
            categories.add(new TipsCategory(category, tips));
        }
        App.data.setTipsCategoriesList(categories);
    }

    /**
     * {"data":[{"RoadsideAssistance":{"title","content","picture"}}]}
     */
    public static void parseRoadhelp(NJSONObject json) throws JSONException
    {
        // Uses the shared help-list parser with the record name "RoadsideAssistance".
        App.data.setRoadHelpList(parseHelpList(json, "RoadsideAssistance"));
    }

    /**
     * {"data":[{"CheckList":{"title","content"}}]}: the accident guide's steps
     */
    public static void parseChecklist(NJSONObject json) throws JSONException
    {
        // The checklist records carry no picture, so each step's picture is null.
        App.data.setAccidentHelpList(parseHelpList(json, "CheckList"));
    }

    /**
     * {"data":[{"ContactCategory":{"title","picture"},"Contact":[{"title","phone_number"}]}]}
     */
    public static void parseContactList(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<PhoneCategory> categories = new ArrayList<PhoneCategory>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject category = data.getJSONObject(i).getJSONObject("ContactCategory");
            JSONArray contacts = data.getJSONObject(i).getJSONArray("Contact");
            ArrayList<Phonenumber> numbers = new ArrayList<Phonenumber>();
            for (int c = 0; c < contacts.length(); c++)
            {
                numbers.add(new Phonenumber(contacts.getJSONObject(c).getString("title"), contacts.getJSONObject(c).getString("phone_number")));
            }
            // Unlike the help lists, "picture" is required here, and a category without it throws.
            categories.add(new PhoneCategory(category.getString("title"), category.getString("picture"), numbers));
        }
        App.data.setPhoneCategoriesList(categories);
    }

    /**
     * {"data":[{"CrashType":{"id","name"}}]}
     */
    public static void parseCrashTypes(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<Crashtype> crashTypes = new ArrayList<Crashtype>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject crashType = data.getJSONObject(i).getJSONObject("CrashType");
            crashTypes.add(new Crashtype(crashType.getString("id"), crashType.getString("name")));
        }
        App.data.setCrashTypesList(crashTypes);
    }

    /**
     * {"data":[{"Glass":{"title","phone_number","logo"}}]}
     */
    public static void parseGlass(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<Glass> glassList = new ArrayList<Glass>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject glass = data.getJSONObject(i).getJSONObject("Glass");
            glassList.add(new Glass(glass.getString("title"), glass.getString("phone_number"), glass.getString("logo")));
        }
        App.data.setGlassList(glassList);
    }

    /**
     * {"data":[{"Garage":{"id","name","address","latitude","longitude"}}]}
     */
    public static void parseRepairShops(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<Repairshop> repairshops = new ArrayList<Repairshop>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject garage = data.getJSONObject(i).getJSONObject("Garage");
            // Latitude and longitude must be numbers or numeric strings, or getDouble throws
            // JSONException.
            repairshops.add(new Repairshop(garage.getString("id"), garage.getString("name"), garage.getString("address"),
                    garage.getDouble("latitude"), garage.getDouble("longitude")));
        }
        App.data.setRepairShopsList(repairshops);
    }

    /**
     * {"data":[{"EmergencyRoom":{"id","name","address","post_code","city","latitude","longitude",
     * "opening_hours","phone_number"}}]}
     */
    public static void parseEmergencyRooms(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<EmergencyRoom> rooms = new ArrayList<EmergencyRoom>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject room = data.getJSONObject(i).getJSONObject("EmergencyRoom");
            // The id is read as a long, unlike the string ids of the other records.
            rooms.add(new EmergencyRoom(room.getString("address"), room.getString("city"), room.getLong("id"),
                    room.getDouble("latitude"), room.getDouble("longitude"), room.getString("name"),
                    room.getString("opening_hours"), room.getString("phone_number"), room.getString("post_code")));
        }
        App.data.setEmergencyRoomList(rooms);
    }

    /**
     * {"data":[{"Content":{"key","header","content"}}]}: a key such as "aboutPage" fills the Data
     * fields aboutPageHeader and aboutPageContent; a key that names a Data field itself (such as
     * "glassMelnenixCustomer") gets the content. All contents are kept in the intro content list.
     */
    public static void parseContent(NJSONObject json) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<Content> contents = new ArrayList<Content>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject item = data.getJSONObject(i).getJSONObject("Content");
            // "header" is optional and defaults to ""; "key" and "content" are required.
            Content content = new Content(item.getString("key"), item.optString("header", ""), item.getString("content"));
            contents.add(content);
            // First tries key + "Content" as a field pair. Example: "aboutPage" sets
            // aboutPageContent; if that works, aboutPageHeader is set too, and a failure there is
            // ignored. Otherwise the key itself is tried as a field name, and if nothing fits only
            // a warning is logged. In every case the record stays in the list.
            if (setDataField(content.getKey() + "Content", content.getContent()))
            {
                setDataField(content.getKey() + "Header", content.getHeader());
            } else if (!setDataField(content.getKey(), content.getContent()))
            {
                NLog.w(TAG, "parseContent: no place for " + content.getKey());
            }
        }
        // The list holds every record, including those that were also written to Data fields.
        App.data.setIntroContentList(contents);
    }

    /**
     * Returns false on any failure: no public field of that name, a non-String type or a final
     * field. Callers can't tell these cases apart.
     */
    private static boolean setDataField(String name, String value)
    {
        try
        {
            Field field = Data.class.getField(name);
            // The field is set on the shared App.data instance.
            field.set(App.data, value);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    private static ArrayList<Help> parseHelpList(NJSONObject json, String name) throws JSONException
    {
        JSONArray data = json.getJSONArray("data");
        ArrayList<Help> helpList = new ArrayList<Help>();
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject help = data.getJSONObject(i).getJSONObject(name);
            // A missing "picture" gives null instead of "", while "title" and "content" are
            // required.
            helpList.add(new Help(help.getString("title"), help.getString("content"), help.optString("picture", null)));
        }
        return helpList;
    }

    private static ArrayList<String> toStringList(JSONArray array) throws JSONException
    {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++)
        {
            // Uses getString so the elements are kept as plain strings in array order.
            list.add(array.getString(i));
        }
        return list;
    }
}
