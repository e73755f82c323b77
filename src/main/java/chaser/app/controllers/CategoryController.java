/*
 * Keeps one shared instance that loads sections and categories from bundled JSON resources when it
 * is built, then answers lookups over them by position, ID and parent. Sections load first: a
 * favourites entry with ID 0 is added ahead of the file's entries, and the list is then sorted by
 * order. Categories load after sections. The web-service methods fetch on-sale IDs and favourite
 * categories asynchronously, store the result in a field and then call the caller's UIHandler, so
 * each matching getter returns null until its first successful response.
 */
package chaser.app.controllers;

import android.content.Context;
import android.widget.RelativeLayout;

import chaser.app.App;
import chaser.app.R;
import chaser.app.model.Category;
import chaser.app.model.Product;
import chaser.app.model.Section;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the sections and categories read from raw resources,
 * and the on-sale and favourite lists fetched from the web service
 *
 */
public class CategoryController {
	
	// instances
	private static CategoryController instance = null;
	
	// categories
	private ArrayList<Section> sections;
	private ArrayList<Category> categories;
	private ArrayList<Category> subCategories;
	private ArrayList<Product> products;
	private RelativeLayout sectionBackgroundIndetifiers;
	private int currentSectionID;
	private int currentCategoryID;
	private int currentSectionIDIndex;
	private int currentSubCategoryID;
	private int currentSectiondID;
	private int currentSubSubCategoryID;
	ArrayList<Integer> onSaleListCate;
	private ArrayList<Integer> onSaleListSubCate;
	private ArrayList<Category> favSection;
	
	
	/**
	 * Private constructor
	 */
	private CategoryController()
	{
		// Both loaders catch read and parse errors and only log them, so a failed load leaves an
		// empty or partly filled list rather than throwing.
		this.setupSections();
		this.setupCategories();
	}
	
	/**
	 * checks if the instances is null and creates a new instances if it is
	 * @return returns the instances of this class
	 */
	public static CategoryController getInstance()
    {
		// Only the first call pays for both resource loads; later calls return the same object and
		// the same lists.
		if(instance == null) 
		{
			instance = new CategoryController();
		}
		return instance;
    }
	
	/**
	 * 
	 * @param pos the position of the wanted section
	 * @return returns the section at the given position
	 */
	public Section getSectionAtIndex(int pos)
	{
		// pos indexes the sorted list, so position 0 is whichever section sorts first, not
		// necessarily the favourites entry.
		return sections.get(pos);
	}

	/**
	 * 
	 * @param pos the index of the section
	 * @return returns all the categoris at the given section
	 */
	public ArrayList<Category> getCategoriesAtSection(int pos) {
		
		ArrayList<Category> result = new ArrayList<Category>();
	
		// Converts the position to a section ID, then keeps each category with that ID in file
		// order; the result is an empty list when none match.
		int sectionID = getSectionAtIndex(pos).getSectionID();
		
		for(Category cat : categories)
		{
			if(cat.getSectionID() == sectionID)
			{
				result.add(cat);
			}
		}
		return result;
		
	}
	
	/**
	 * The scan does not stop at a match, so if IDs repeat, the last match wins; the result is 0
	 * when no category has the given ID.
	 */
	public int getSectionID(int id)
	{
		int result = 0;
		
		for(Category cat : categories)
		{
			if(cat.getCategoryID() == id)
			{
				result =  cat.getSectionID();
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds subCategories from scratch with the direct children of the given category, meaning
	 * those whose parent ID equals it, so grandchildren are not included; getSubCategories returns
	 * null until this has run once.
	 */
	public void setupSubCategory(int currentCategoryID)
	{
		subCategories = new ArrayList<Category>();
		
		for(Category cat : categories)
		{
			if(cat.getParentID() == currentCategoryID)
			{
				subCategories.add(cat);
			}
		}
	}
	
	public ArrayList<Category> getSubCategories()
	{
		return subCategories;
	}
	
	/**
	 * Fetches section names and ID from the section.json file,
	 * and builds the sections arrayList
	 * uses JSON
	 */
	private void setupSections()
	{
		sections = new ArrayList<Section>();
		InputStream is = App.getContext().getResources().openRawResource(R.raw.section);
		try {
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close(); 
			
			String json = new String(buffer, "UTF-8"); 
			// The resource must hold a top-level JSON array; otherwise the JSONException leaves
			// sections empty, because the favourites entry is only added after parsing succeeds.
			JSONArray jsonArray = new JSONArray(json);
			
			// The favourites pseudo-section goes in before the file's entries, and
			// Collections.sort is stable, so it stays ahead of any file section that compares
			// equal to it.
			sections.add(new Section(0, "Fav",0));
			
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject sectionObject = jsonArray.getJSONObject(i);
				
				Section section = new Section(sectionObject);
				if(section != null)
				{
					sections.add(section);
				}
				
			}
			// Ascending getOrder() fixes every position used by getSectionAtIndex,
			// getCategoriesAtSection and both drawable arrays, so those follow this order, not
			// file order.
			Collections.sort(sections, new Comparator<Section>() {
				@Override
				public int compare(Section s1, Section s2)
				{
				    return s1.getOrder() - s2.getOrder();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
		
	/**
	 * Builds an array parallel to sections: element i is the drawable named section_icon_ followed
	 * by the ID of section i, so ID 3 gives section_icon_3, or 0 when no such drawable exists.
	 */
	public int[] getSectionIconIdentifiers() {
		 int[] icons = new int[sections.size()];
		 for(int i = 0; i < sections.size(); i++){
			 icons[i] = App.getContext().getResources().getIdentifier("section_icon_" + sections.get(i).getSectionID(), "drawable", "chaser.app");
		 }
		return icons;
	}
	
	public void setupCategories()
	{
		categories = new ArrayList<Category>();
		InputStream is = App.getContext().getResources().openRawResource(R.raw.category);
		try {
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close(); 
			
			String json = new String(buffer, "UTF-8"); 
			JSONArray jsonArray = new JSONArray(json);
			
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject categoryObject = jsonArray.getJSONObject(i);
				Category category = new Category(categoryObject);
				if(category != null)
				{
					categories.add(category);
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	public ArrayList<Category> getCategories()
	{
		return this.categories;
	}

	/**
	 * Same parallel mapping as the icons, but for section_background_ drawables; a missing
	 * drawable yields 0 at that index.
	 */
	public int[] getSectionBackgroundIndetifiers()
	{
		 int[] icons = new int[sections.size()];
		 for(int i = 0; i < sections.size(); i++)
		 {
			 icons[i] = App.getContext().getResources().getIdentifier("section_background_" + sections.get(i).getSectionID(), "drawable", "chaser.app");
		 }
		return icons;
	}

	/**
	 * Linear search that returns the first category with the ID, or null when none has it.
	 */
	public Category findCategory(int id){
		
		for(Category s: categories){
			if(s.getCategoryID() == id){
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Tries drawable cat plus the ID, then falls back up to two parent levels. For category 42
	 * with parent 7, it tries cat42, then cat7 if cat42 is missing, then the parent of 7 if cat7
	 * is also missing. The result is 0 when no level has a drawable.
	 */
	public int getCategoryImage(int categoryID, Context context){
		String logoName = "cat" + categoryID;
		int resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
		if(resourceID == 0){
			int parentID = findCategory(categoryID).getParentID();
			logoName = "cat" + parentID;
			resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
			// A top-level category's parent is 0, which is no category.
			if(resourceID == 0 && parentID != 0){
				parentID = findCategory(parentID).getParentID();
				logoName = "cat" + parentID;
				resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
			}
		}
		return resourceID;
	}

	/**
	 * On success the list is replaced before onSuccess runs, so the handler can already read
	 * getOnSaleListCate; onFinish runs after either outcome.
	 */
	public void getCateOnsaleCate(final UIHandler uiHandler) {
		WebServiceClient.get("product/salessections/", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				createOnSaleList(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				uiHandler.onFailure("webcall error");

			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}
	
	/**
	 * Each element is read as an int; one that isn't is logged and skipped, so the list can be
	 * shorter than the response.
	 */
	private void createOnSaleList(JSONArray responseBody) {
		onSaleListCate = new ArrayList<Integer>();
		for(int i = 0; i < responseBody.length(); i++)
		{
			try {
				 onSaleListCate.add(responseBody.getInt(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<Integer> getOnSaleListCate(){
		return onSaleListCate;
	}

	/**
	 * Same flow as getCateOnsaleCate, but scoped to one category ID in the path; it fills the list
	 * returned by getOnSaleListSubCate.
	 */
	public void getSubCateOnsale(final int currentCatID, final UIHandler uiHandler) {
		WebServiceClient.get("product/sales/" + currentCatID + "/", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				createOnSaleListSubCat(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				uiHandler.onFailure("webcall error in getSubCateOnSale()");

			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}
	
	private void createOnSaleListSubCat(JSONArray responseBody) {
		onSaleListSubCate = new ArrayList<Integer>();
		for(int i = 0; i < responseBody.length(); i++)
		{
			try {
				 onSaleListSubCate.add(responseBody.getInt(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<Integer> getOnSaleListSubCate(){
		return onSaleListSubCate;
	}
	
	/**
	 * Cached result of the overload that takes a UIHandler; null until that call succeeds.
	 */
	public ArrayList<Category> getFavoriteCategories(){
		return favSection;
	}
	
	public void getFavoriteCategories(final UIHandler uiHandler){
		WebServiceClient.get("product/favouritecategories/" + UserController.getInstance().getUserID(), null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				// Each success replaces the old list. findCategory returns null for IDs that are
				// not among the loaded categories, so such entries are stored as null.
				favSection = new ArrayList<Category>();
				for(int i = 0; i < responseBody.length(); i++)
				{
					try {
						favSection.add(findCategory(responseBody.getInt(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				uiHandler.onSuccess();
			
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				uiHandler.onFailure("Error");				
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}
}
