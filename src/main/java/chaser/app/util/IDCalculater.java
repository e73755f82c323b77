/*
 * Lazily created shared object that maps a category id to its parent id by scanning the category
 * list held by the category controller.
 */
package chaser.app.util;

import chaser.app.controllers.CategoryController;
import chaser.app.model.Category;

import java.util.ArrayList;

public class IDCalculater {

    public static IDCalculater instance;
    public int parentID;
    private int convertedCatID;
    private static boolean parentNotFound;

    public static IDCalculater getInstance() {
        if (instance == null) {
            instance = new IDCalculater();
        }
        return instance;
    }

    public int idConverter(int convertToParent) {
        ArrayList<Category> tempCatList = CategoryController.getInstance().getCategories();
        // Every category is scanned, so if several match, the last match's parent id is kept.
        for (Category cat : tempCatList) {
            if (cat.getCategoryID() == convertToParent) {
                convertedCatID = cat.getParentID();
            }
        }
        return convertedCatID;
    }
}
