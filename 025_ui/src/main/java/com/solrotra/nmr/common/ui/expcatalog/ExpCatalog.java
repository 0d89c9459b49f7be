/*
 * A single, lazily created instance loads experiment-catalog data through the INMRDataBase service
 * taken from the bundle context and keeps it in memory: all categories, the last selected category
 * id, and the items of that category. Lookups then map a container element to an item by path
 * depth alone. Its segment count becomes the node id and one less becomes the parent id, and the
 * text of the matching item is returned. If the service cannot be reached, init returns early and
 * the empty lists and default category stay in place.
 */
package com.solrotra.nmr.common.ui.expcatalog;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.Activator;
import com.solrotra.nmr.database.H2.bean.expcatalog.Category;
import com.solrotra.nmr.database.H2.bean.expcatalog.Item;
import com.solrotra.nmr.database.H2.bean.expcatalog.LastCategory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ExpCatalog {

	// Logging
	private static Logger log = LoggerFactory.getLogger(ExpCatalog.class);

	// Cfg for H2DB.

	public final static String JDBC_URL = "jdbc:h2:" + SystemPathManager.getDataPath().getPath() + "/database/expcatalog";

	public final static String USER = "catalog_user";

	public final static String PASSWORD = "<password>";

	public static final String DB_EXPCATALOG = "ExpCatalog";

	public static final int FOLDER_INIT_ID = 0;

	private static ExpCatalog instance = null;
	
	// from table category.
	private List<Category> categories = new ArrayList<Category>();
	
	// from table lastcategory.
	private String categoryId = "1";
	
	// from table Item where categoryId = current categoryId.
	private List<Item> items = new ArrayList<Item>();

	private ExpCatalog() {

		init();

	}
	

	public static ExpCatalog getInstance() {

		if (instance == null) 
			instance = new ExpCatalog();

		return instance;

	}

	/**
	 * The order matters: the category id must be read from lastcategory before the item query,
	 * because that query is built from it.
	 */
	public void init() {
		
		log.debug("begin");
		
		ServiceReference<INMRDataBase> ref = Activator.getContext().getServiceReference(INMRDataBase.class);
		if(ref == null){
			log.error("Failed to get INMRDataBase service reference.");
			return;
		}
		INMRDataBase iNMRDataBase = Activator.getContext().getService(ref);
		if (iNMRDataBase == null) {
			log.warn("Failed to get INmrDataBase service.");
			return;
		}
		
		// Init categories.
		String sql = "select * from category;";
		categories = iNMRDataBase.selectList(sql, Category.class.getName(), DB_EXPCATALOG);
		
		// Init lastcategory.
		sql = "select * from lastcategory where id=1";
		LastCategory lastCategory = (LastCategory) iNMRDataBase.selectOne(sql, LastCategory.class.getName(), DB_EXPCATALOG);
		if (lastCategory != null){
			categoryId = lastCategory.getCategoryId();
			log.info("Initial category id: " + categoryId);
		}
		
		//Init items.
		sql = "select * from item where categoryid='" + categoryId + "'";
		items = iNMRDataBase.selectList(sql, Item.class.getName(), DB_EXPCATALOG);
		
		// Releases the service obtained above once all three queries have run.
		Activator.getContext().ungetService(ref);
		
		log.debug("end");

	}
	
	
	public List<Category> getCategories() {
		return categories;
	}


	/**
	 * Only depth is used, not names. For example, a toString of "F/proj/data" becomes "proj/data"
	 * and then two segments, so nodeId is 2 and parentId is 1; any container at that depth maps to
	 * the same item. Non-container or null input, or an empty item list, gives null.
	 */
	public Item getItem(Object element) {
		
		// Check if we can get the item from the items.
		if (element == null || !(element instanceof IContainer)) {
			log.error("Invaid argument: object.");
			return null;
		}
		if (items == null || items.isEmpty()) {
			log.error("The items == null || is empty.");
			return null;
		}
		
		int nodeId = FOLDER_INIT_ID;
		int parentId = FOLDER_INIT_ID;
		
		// Parse the object to get the nodeId and parentId.
		String text = element.toString().substring(2);
		String[] array = text.split("/");
		nodeId = array.length;
		parentId = nodeId - 1;
		
		// Try to get an item.
		Item item = getItem(nodeId, parentId);
		if (item != null)
			return item;
		else
			return null;
		
	}
	
	/**
	 * Ids are compared as strings because the item beans hold them as text. The first item
	 * matching both ids wins, and null comes back if none matches.
	 */
	public Item getItem(int nodeId, int parentId) {
		
		for(Item item : items){
			if ((item.getNodeId().equals(Integer.toString(nodeId))) && 
					(item.getParentId().equals(Integer.toString(parentId)))){
				return item;
			}
		}
		
		return null;
		
	}

	public String getText(Object element) {
		
		Item item = getItem(element);
		
		if (item != null)
			return item.getText();
		else
			return null;
		
	}
	
	
	/**
	 * For example, "Proton Spectrum" gives "/resource/icons/proton_spectrum.png".
	 */
	public static String getImageFilePath(String imageName) {
		
		return "/resource/icons/" + imageName.replace(' ', '_').toLowerCase() + ".png";
		
	}

}
