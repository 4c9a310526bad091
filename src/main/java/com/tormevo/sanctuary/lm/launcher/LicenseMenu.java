/*
 * Presents a text menu for viewing licenses, registering a product and saving license state, all
 * backed by one SanctLicenseManager. The main menu built in show gives the license-list action the
 * shared root tree node. That action rebuilds the tree from the manager whenever needsRefresh is
 * set, then flattens it in preorder into a menu. Each leaf opens a detail menu split from the
 * node's semicolon-separated toString. Registering through the text wizard sets needsRefresh so
 * the next listing rereads the manager. LicenseNode is an inner class, so every node reads and
 * writes this object's borrowingProduct and changed fields directly.
 */
package com.tormevo.sanctuary.lm.launcher;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.launcher.Menu.MenuAction;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class LicenseMenu {
  private SanctLicenseManager licenseManager;
  private int productId;
  private int skuId;
  private int options;
  private int featureFlags;
  /**
   * Root of the license tree; its children are replaced on every rebuildTree, but the node itself
   * is kept because show passes this same instance to the list action.
   */
  private LicenseNode rootNode;
  /**
   * True until the tree is next rebuilt; set at construction and after the text wizard runs,
   * cleared just before rebuildTree is called.
   */
  private boolean needsRefresh;
  /**
   * Set whenever a product's enabled state is flipped, and passed to the manager on the next
   * add-on fetch; nothing shown resets it.
   */
  private boolean changed;
  /**
   * Shared by all nodes: set by buildLicenseGroups to the last product in the list that has a
   * license and a borrower or FLEXlm info, and cached by findBorrowedProduct. It keeps any earlier
   * value when nothing matches.
   */
  private Product borrowingProduct;

  /**
   * Labels are resolved once when the class loads, so toString uses the strings of the locale
   * active at that time.
   */
  private static final String titleLabel = Messages.getString("ProductTitle");
  private static final String skuLabel = Messages.getString("ProductSKU");
  private static final String serialLabel = Messages.getString("SerialNumber");
  private static final String platformLabel = Messages.getString("ProductPlatform");
  private static final String commercialLabel = Messages.getString("ProductCommercial");
  private static final String trialLabel = Messages.getString("Trial");
  private static final String termLabel = Messages.getString("LicenseTerm");
  private static final String daysLeftLabel = Messages.getString("ProductDaysLeft");
  private static final String hoursLeftLabel = Messages.getString("ProductHoursLeft");
  //
  // class LicenseNode
  //
  private class LicenseNode extends DefaultMutableTreeNode {
    public static final int KIND_ROOT = 0;
    public static final int KIND_UNLICENSED = 1;
    public static final int KIND_UNREGISTERED = 2;
    public static final int KIND_REGISTERED = 3;
    public static final int KIND_CONCURRENT = 4;
    public static final int KIND_NAMED = 5;
    public static final int KIND_RESERVED = 10;
    public static final int KIND_LICENSE_TERM = 11;
    public static final int KIND_DAYS_LEFT = 12;
    public static final int KIND_EXPIRED = 13;
    public static final int KIND_ADDON = 14;
    public static final int KIND_SERIAL_GROUP = 15;
    public static final int KIND_ADDON_LIST = 16;
    
    private static final int BORROW_IDLE = 0;   // NOTE: borrow state applies only to belise concurrent
    private static final int BORROW_ACTIVE = 1;
    /**
     * 60 minutes times 60 seconds times 1000 milliseconds.
     */
    private static final long MILLIS_PER_HOUR = 3600000L;

    private Product product;
    private SerialNumber serial;
    private String label;
    private boolean disabled;
    private boolean expired;
    /**
     * Stays -1 until updateBorrowState sees a type-0 Belise product that has a license.
     */
    private int borrowState = -1;
    private int kind;
    private boolean flexlm;
 
    LicenseNode(Product[] productSet, int kind, String label) {
      this(kind, label);
      
      for (int i=0; i<productSet.length; i++) {
        LicenseNode node = new LicenseNode(productSet[i]);
        add(node);      
      }
    }

    /**
     * Builds a network group node. Each product updates the shared borrowState, and any product
     * may set flexlm. A product that is not Belise leaves the previous state in place, so an
     * active state from an earlier product still causes the current product's hours to be checked.
     */
    LicenseNode(List productList, int kind, String label) {
      this(kind, label);
      
      for (Iterator iter=productList.iterator(); iter.hasNext(); ) {
        Object obj = iter.next();
        if (obj instanceof Product) {
          updateBorrowState((Product)obj);
          if (((Product)obj).isFlexlmInfo()) {
              flexlm = true;
          }
          if (borrowState == BORROW_ACTIVE) {
        	StringBuffer borrowed = new StringBuffer();
            // Example: a borrowing time of 5400000 ms gives 1.5 hours, formatted "1.5", which
            // parses above 1, so the plural word is used; 3600000 ms gives "1" and the singular
            // word.
            String hours = borrowedHours(obj);
            borrowed.append(" (");
            borrowed.append(hours);
            String s = Messages.getString("pluralHours");
            // The hours string comes from a locale-aware NumberFormat, so it is parsed back with one.
            try {
            if (NumberFormat.getInstance().parse(hours).floatValue() > 1)
                s = Messages.getString("pluralHours");
            else
                s = Messages.getString("singleHours");
            }
            catch(ParseException e) {
            }
            borrowed.append(s + Messages.getString("CheckedOut"));
            borrowed.append(")");
            // 144000 ms is 0.04 hours, which formats to "0" at one fraction digit, so nothing is
            // appended even though borrowing time remains.
            try {
            // If the hours parse to zero, no checked-out suffix is appended.
            if (NumberFormat.getInstance().parse(hours).floatValue() > 0)
                this.label += borrowed.toString();
            }
            catch(ParseException e) {
            }
          }
          // Every Product in the list becomes a leaf, whether or not it was borrowed; entries that
          // are not Product are ignored.
          LicenseNode node = new LicenseNode((Product)obj);
          add(node);
        }          
      }
    }

    LicenseNode(SerialNumber[] serialSet, int kind, String label) {
      this(kind, label);
      
      for (int i=0; i<serialSet.length; i++) {
        LicenseNode node = new LicenseNode(serialSet[i]);
        add(node);
      }
    }

    LicenseNode(Product product) {
      // The kind is chosen before this.product is set. Example: a non-temporary product with 30
      // days left and no xprd attribute gets KIND_DAYS_LEFT; one with 0 days left gets
      // KIND_EXPIRED.
      this(product.isTemporary() || product.getDaysLeft() <= 0  ||
          product.getCustomAttributeValue("xprd") != null ? KIND_EXPIRED : KIND_DAYS_LEFT,
          product.getProductIdLabel() + " " + product.getSkuLabel());
      this.product = product;

      // The disabled suffix wins, so a disabled product that has also run out of days shows only
      // the disabled suffix.
      if (!product.isEnabled()) {
    	disabled = true;
        label += Messages.getString("disabledLicense"); 
      }
      else 
      if (product.getTermTypeId() != 7 &&
          product.getDaysLeft() <= 0) {
        // Term type 7 is exempt, so a networked product never gets the expired suffix even when
        // its days left are zero or negative.
        expired = true;
        label += Messages.getString("expiredLicense"); 
      }
    }
 
    /**
     * Serial leaves carry no product, so their toString is empty and their detail menu has only a
     * title.
     */
    LicenseNode(SerialNumber serial) {
      this(KIND_LICENSE_TERM, serial.getSerial());
      this.serial = serial;
    }

    LicenseNode(int kind, String label) {
      this.setKind(kind);
      this.setLabel(label);
    }

    private void setLabel(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
    
    private void setKind(int kind) {
      this.kind = kind;
    }

    private int getKind() {
      return kind;
    }
    
    private Product getProduct() {
      return product;
    }

    private SerialNumber getSerial() {
      return serial;
    }

	private boolean isFlexlm() {
		return flexlm;
	}

    /**
     * Marks this node disabled if any child product is disabled. The flag is never cleared here,
     * so the result can only go from true to false over repeated calls.
     */
    private boolean updateDisabled() {
      if (getChildCount() > 0) {
        for (Enumeration e=children(); e.hasMoreElements(); ) {
          LicenseNode node = (LicenseNode)e.nextElement();
          Product product = node.getProduct();
          if (product != null && !product.isEnabled()) {
        	disabled = true;
            break;
          }
        }
      }

      return !disabled;
    }

    private int getBorrowState() {
      return borrowState;
    }
    
    // look for active borrows
    private void updateBorrowState(Product product) {
        if (product != null && product.getLicense() != null) {
        	NetworkedLicense license = product.getLicense();
        	// Only license type 0 with Belise info has a borrow state; for anything else
        	// borrowState is left unchanged.
        	if ((product.getLicenseType() == 0) &&
        			product.isBeliseInfo()) {
                if (license.getBorrowingLeft() <= 0) {
                    setBorrowState(BORROW_IDLE);
                } else {
                    setBorrowState(BORROW_ACTIVE);
                }
        	}
        }
    }
    
    private void setBorrowState(int state) {
      borrowState = state;
    }

    private NetworkedLicense getLicense() {
        Product info = findBorrowedProduct();
        if (info == null) {
            return null;
        }
        return info.getLicense();
    }

    // find the product holding a borrowed or FLEXlm license
    private Product findBorrowedProduct() {
      // The cache lives on the enclosing menu, so once any node or buildLicenseGroups sets it,
      // every node returns that same product rather than searching its own children.
      if (borrowingProduct != null) {
        return borrowingProduct;
      }
      
      for (Enumeration e=children(); e.hasMoreElements(); ) {
        Object obj = e.nextElement();
        if (obj instanceof LicenseNode) {
          Product product = ((LicenseNode)obj).getProduct();
          // Casts to OrderedProductInfo whenever a license is present, so such a product of
          // another class throws ClassCastException here.
          if (product != null && ((product.getLicense() != null && 
        		  ((OrderedProductInfo)product).getBorrower() != null) || product.isFlexlmInfo()) ) {
            borrowingProduct = product;
            return borrowingProduct;
          }
        }
      }

      return null;
    }

    private String borrowedHours(Object o) {
        NetworkedLicense license = ((Product)o).getLicense();
        // Division in float, so 90 minutes left (5400000 ms) gives 1.5 rather than 1; a missing
        // license counts as zero.
        float hours = license!=null?((float)license.getBorrowingLeft()/MILLIS_PER_HOUR):0;
        // round to 1 decimal places
        String hrs = "0";
        // Zero or negative time returns the literal "0", which callers parse back to skip the
        // checked-out text.
        if (hours > 0) {
            NumberFormat nf = NumberFormat.getInstance();

            // The default NumberFormat rounding is half-even, and the output follows the current
            // locale, such as grouping and decimal separators.
            nf.setMaximumFractionDigits(1);
            hrs = nf.format(hours);
        }
        return hrs;
    }

    private void setProductEnabled(Product product, boolean enabled) {
      product.setEnabled(enabled);
      changed = true;
    }
    
    /**
     * On a group node each child is flipped on its own, so a mix of enabled and disabled products
     * stays mixed but inverted; a leaf flips only its own product.
     */
    private void toggleEnabled() {
      if (getChildCount() > 0) {
        for (Enumeration e=children(); e.hasMoreElements(); ) {
          LicenseNode child = (LicenseNode)e.nextElement();
          if (child != null) {
            Product product = child.getProduct();
            if (product != null) {
              setProductEnabled(product, !product.isEnabled());
            }
          }
        }
      }
      else
      if (getProduct() != null) {
        Product product = getProduct();
        
        setProductEnabled(product, !product.isEnabled());
      }
    }

    /**
     * Produces "label: value;" pairs that ListLicenseAction splits on ';' into separate menu
     * lines, so a value containing ';' is shown across two lines. A node without a product returns
     * an empty string.
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      
      if (product != null) {
        buffer.append(titleLabel).append(": ").append(product.getProductIdLabel()).append(';');
        buffer.append(skuLabel).append(": ").append(product.getSkuLabel()).append(';');
        buffer.append(serialLabel).append(": ").append(product.getSerialNo() == null ?
            "" : product.getSerialNo()).append(';');
        buffer.append(platformLabel).append(": ").append(product.getPlatformName()).append(';');
        buffer.append(commercialLabel).append(": ").append(product.getNonCommercialLabel()).append(';');
        buffer.append(trialLabel).append(": ").append(product.isTrial() ? "Yes" : "No").append(';');
        String termType = product.getTermTypeLabel();
        // Term type 7 is relabelled by license server type: 0 gives the Belise text, 1 the FLEXlm
        // text, and any other value keeps the manager's term label.
        if (product.getTermTypeId() == 7) {
           if (product.getLserverType() == 0)
        	termType = Messages.getString("BeliseNetworkedLicense");
           else if (product.getLserverType() == 1)
        	termType = Messages.getString("FLEXlmNetworkedLicense");
        }
        buffer.append(termLabel).append(": ").append(
            termType).append(';');
        // Days left are shown only for non-networked, non-FLEXlm terms. Otherwise hours left are
        // shown only for Belise products, read from this product's own borrowed time.
        if (product.isTerm() && 
        		product.getTermTypeId() != 7 &&
        		!product.isFlexlmInfo()) {
          buffer.append(daysLeftLabel).append(": ").append(product.getDaysLeft()).append(';');
        }
        else
        if (borrowingProduct != null &&
        		product.getTermTypeId() == 7 &&
                product.getBorrowedMillisLeft() > 0 && 
                product.isBeliseInfo()) {
          // Also requires the shared borrowingProduct to be set, even though the hours come from
          // this node's own product.
          buffer.append(hoursLeftLabel).append(": ").append(borrowedHours(product)).append(';');
        }
      }

      return buffer.toString();
    }
  }

  //
  // class KeepOpenAction
  //
  private class KeepOpenAction implements MenuAction {
    /**
     * Returns 1 like every action here except QuitAction, which returns 0.
     */
    public int execute(Object parameter) {
      return 1;
    }
  }

  //
  // class QuitAction
  //
  private class QuitAction implements MenuAction {
    public int execute(Object parameter) {
      return 0;
    }
  }

  //
  // class SaveAction
  //
  private class SaveAction implements MenuAction {
    public int execute(Object parameter) {
      // A failed synch is only printed; the action still returns 1 and the menu carries on.
      try {
        licenseManager.synch();
      } catch (SanctException e) {
         e.printStackTrace();
      }

      return 1;
    }
  }

  //
  // class WebRegisterAction
  //
  private class WebRegisterAction implements MenuAction {
    public int execute(Object parameter) {
      String textInstructions =  licenseManager.getTextWizardInstructions(80);
      
      // create a list menu with the title and instructions
      Menu webInstructionsMenu =  new Menu(Messages.getString("WebRegister"));

      // Each line of the wizard text becomes one menu item, in order.
      webInstructionsMenu.addItems(textInstructions.split("\n"));
      
      webInstructionsMenu.run();
      
      return 1;
    }
  }
  
  //
  // class DirectRegisterAction
  //
  private class DirectRegisterAction implements MenuAction {
    public int execute(Object parameter) {
      // From the main menu the parameter is null, so a confirmation submenu is shown; its one item
      // passes this action as its own non-null parameter, and choosing it runs the else branch.
      if (parameter == null) {
        // this is the item that allows the action to execute
        Menu registerMenu =  new Menu(Messages.getString("DirectRegister"));

        registerMenu.addItem(null, this, this);
        
        registerMenu.run();
      }
      else {
        licenseManager.launchTextWizard(productId, skuId);
        
        // The wizard may register serials, so the tree is reread the next time the list is opened.
        needsRefresh = true;
      }
      
      return 1;
    }
  }

  //
  // class ListLicenseAction
  //
  private class ListLicenseAction implements MenuAction {
    /**
     * Returns a menu for the root or for a leaf, and null for any other node. Only the root (from
     * show) and leaves (from the list items) are ever passed as parameters here.
     */
    private Menu buildSubMenu(LicenseNode licenseTree) {
      Menu menu = null;
      
      if (licenseTree.isRoot()) {
        // The refresh must come before the child count check; otherwise a newly built menu would
        // report no licenses on its first listing.
        if (needsRefresh) {
          needsRefresh = false;
          rebuildTree();
        }
        menu = new Menu(Messages.getString("ListLicense"));

        if (licenseTree.getChildCount() > 0) {
          // Preorder puts each group header right before its own leaves, so the flat menu keeps
          // the tree's nesting by position.
          for (Enumeration e = licenseTree.preorderEnumeration(); e.hasMoreElements(); ) {
            LicenseNode node = (LicenseNode)e.nextElement();
            
            if (node.isRoot()) {
              continue;
            }
            if (node.isLeaf()) {
              menu.addItem(node.getLabel(), this, node);
            }
            else {
              // Group headers are added without an action, so they cannot be chosen; only leaves
              // open a detail menu.
              menu.addItem("*** " + node.getLabel());
            }
          }
          // Quit is added only when licenses are listed; the empty case has just the NoLicense
          // line.
          menu.addItem(Messages.getString("Quit"), new QuitAction());
        }
        else {
          menu.addItem(Messages.getString("NoLicense"));
        }
      }
      else
      if (licenseTree.isLeaf()) {
        String infoText = licenseTree.toString();

        menu = new Menu(licenseTree.getLabel());
          
        // Serial leaves have an empty string, so their menu holds only the title.
        if (infoText.length() > 0) {
          menu.addItems(infoText.split(";"));
        }
      }

      return menu;
    }

    public int execute(Object parameter) {
      Menu subMenu = buildSubMenu((LicenseNode)parameter);

      subMenu.run();

      return 1;
    }
  }
  
  //
  // class LicenseMenu
  //
  public LicenseMenu(SanctLicenseManager lm, int productId, int skuId,
      int flags, int featureFlags) {
    licenseManager = lm;
    this.productId =  productId;
    this.skuId =  skuId;
    options =  flags;
    this.featureFlags =  featureFlags;

    // The tree is left empty here and filled on the first listing, because initRoot sets
    // needsRefresh.
    initRoot();
  }

  private void initRoot() {

    rootNode = new LicenseNode(LicenseNode.KIND_ROOT, "");

    needsRefresh = true;
  }

  /**
   * Joins at most five product id labels with ", ". Example: seven products give "A, B, C, D,
   * E..."; null entries add neither a label nor a separator.
   */
  private String productLabels(Product[] products) {
    StringBuffer buffer = new StringBuffer();
    int maxLabels = products.length > 5 ? 5 : products.length;

    for (int i=0; i<maxLabels; i++) {
      if (products[i] != null) {
      buffer.append(products[i].getProductIdLabel());
      if (i < maxLabels - 1) {
        buffer.append(", ");
      }
      else
      if (maxLabels < products.length) {
        // The ellipsis is only added when the fifth entry is not null, because it sits inside the
        // null check.
        buffer.append("...");
      }
    }
    }

    return buffer.toString();
  }
  
  /**
   * Groups products whose product, SKU, version and license type all match, and adds one labelled
   * node per group to the root. The first match opens each group, in list order, and entries that
   * are not Product are skipped.
   */
  private void buildLicenseGroups(List productList) {
    List processed = new ArrayList(productList.size());

    for (Iterator iter = productList.iterator(); iter.hasNext(); ) {
      Object obj = iter.next();
      if (!(obj instanceof Product)) {
    	  continue;
      }
      Product product = (Product)obj;
      // The processed list uses equals, so equal duplicates join the first group only; both loops
      // scan the whole list, which costs quadratic time.
      if (processed.contains(product)) {
        continue;
      }
      List group = new ArrayList(productList.size());
      group.add(product);
      processed.add(product);
      
      String licenseType;
      int licenseKind;
      
      // Example: license type 1 with server type 2 counts as concurrent, while license type 1 with
      // server type 0 or 1 is named-user.
      if (product.getLicenseType() == 0 ||
    	  (product.getLserverType() != 0 && 
           product.getLserverType() != 1)) {
    	licenseKind = LicenseNode.KIND_CONCURRENT;
        licenseType = Messages.getString("ConcurrentLicense");
      }
      else {
    	licenseKind = LicenseNode.KIND_NAMED;
        licenseType = Messages.getString("NamedUserLicense");
      }
      String groupLabel = product.getProduct() + "_" + product.getSku() + "_" +
          product.getVersion();
      // Example: product "P", SKU "S", version "2", license type 0 gives the key "P_S_2_0"; the
      // shown label keeps only "P_S_2", so two groups that differ only by license type share a
      // label.
      String groupLabelLicenseType = groupLabel + "_" + product.getLicenseType();
      for (Iterator iter2 = productList.iterator(); iter2.hasNext(); ) {
        Object obj2 = iter2.next();
        if (!(obj2 instanceof Product)) {
      	continue;
        }
        Product otherProduct = (Product)obj2;
        // Checked before the processed test, so every outer pass rescans all products and the last
        // matching product in the list is what remains.
        if (otherProduct != null && 
        		(otherProduct.getLicense() != null && 
        		((OrderedProductInfo)otherProduct).getBorrower() != null ||
        		otherProduct.isFlexlmInfo())) {
            borrowingProduct = otherProduct;
        }
        if (processed.contains(otherProduct)) {
          continue;
        }
        String otherProductLabel = otherProduct.getProduct() + "_" + otherProduct.getSku() + "_" +
            otherProduct.getVersion() + "_" + otherProduct.getLicenseType();

        if (groupLabelLicenseType.equals(otherProductLabel)) {
          group.add(otherProduct);
          processed.add(otherProduct);
        }
      }
      String suiteLabel;
      if (group.size() > 1) {
        suiteLabel = Messages.getString("NetSuiteLabel");
      }
      else {
        suiteLabel = Messages.getString("NetProductLabel");
      }
      // The license label and dash are joined with no space before the group label, for example
      // "<type> <network> <suite> <license><dash> P_S_2".
      String rootLabel = MessageFormat.format("{0} {1} {2} {3} {4}", 
          new String[] {licenseType,
          Messages.getString("NetworkLabel"),
          suiteLabel,
          Messages.getString("LicenseLabel") + Messages.getString("dash"), 
          groupLabel});

      rootNode.add(new LicenseNode(group, licenseKind, rootLabel));
      }      
   }

  /**
   * True only when every bit of flag is set in value; with value 12 and flag 8, 12 & 8 is 8, so it
   * returns true.
   */
  private boolean hasFlag(int value, int flag) {
    return (value & flag) == flag;
      }

  private void rebuildTree() {
    // Clears only the children, so the root instance held by the main menu stays valid.
    rootNode.removeAllChildren();
    
    List enterpriseLicenses = new ArrayList();
    
    // print invalid licenses
    Product[] productInfoSet = licenseManager.getProductInfoSet();
    if (productInfoSet.length > 0) {
      List invalidSet = new ArrayList();
    for (int i=0; i<productInfoSet.length; i++) {
      // Enterprise products go straight to network grouping, even if expired; only other products
      // are checked for the unlicensed group.
      if (productInfoSet[i].isEnterpriseInfo()) {
        enterpriseLicenses.add(productInfoSet[i]);
      }
      else
      if (productInfoSet[i].isTemporary() ||
          productInfoSet[i].getDaysLeft() <= 0 ||
          productInfoSet[i].getCustomAttributeValue("xprd") != null) {
        // A product is invalid if it is temporary, has no days left, or carries any xprd attribute
        // value.
        invalidSet.add(productInfoSet[i]);
      }
    }
      
      if (invalidSet.size() > 0) {
        LicenseNode unlicensedNode = new LicenseNode(invalidSet, LicenseNode.KIND_UNLICENSED,
          Messages.getString("UnlicensedProducts"));
        rootNode.add(unlicensedNode);
      }
    }
    
    // add-on items
    Product[] addons = null;
    // Add-ons are fetched early but attached last, after the network groups.
    if (hasFlag(featureFlags, 8)) {
      addons = licenseManager.getAddOnProductInfoSet(-5120302, 
          -234302, changed);
    }
    
    // print unregistered serial numbers
    SerialNumber[] serialSet = licenseManager.getUnregisteredSerialSet();
    // Empty serial arrays add no node, so the list never shows an empty group header.
    if (serialSet.length > 0) {
      LicenseNode node = new LicenseNode(serialSet, LicenseNode.KIND_UNREGISTERED,
          Messages.getString("UnregisteredSN"));
        rootNode.add(node);
    }
    
    // list registered serial numbers
    serialSet = licenseManager.getRegisteredSerialSet();
    for (int i=0; i<serialSet.length; i++) {
      // skip products with a networked term
      Product[] products = licenseManager.getProductInfoSet(serialSet[i].getSerial());
      // Networked-term serials are skipped here because those products are shown through the
      // enterprise network groups instead.
      if (products != null && products.length > 0 && 
    	  products[0].getTermTypeId() == 7) {
        continue;
      }
      if (products == null || products.length == 0) {
        continue;
      }
      String serialNumberString = serialSet[i] == null ? "" : serialSet[i].getSerial();
      // The suite label is used when one serial covers more than one product.
      String labelBase = (products.length > 1 ? Messages.getString("SuiteLabel") : Messages.getString("ProductLabel"));
	        
      // A pkgtitle custom attribute, when present, replaces the id and SKU labels as the display
      // name.
      String productName = products[0].getCustomAttributeValue("pkgtitle") != null ?
    	 products[0].getCustomAttributeValue("pkgtitle") :
         products[0].getProductIdLabel() + " " + products[0].getSkuLabel();
      // The node is added only when the first product still has days left; the other products of
      // the suite are not checked.
      if (products != null && products.length > 0 && products[0].getDaysLeft() > 0) {
        rootNode.add(new LicenseNode(products,LicenseNode.KIND_REGISTERED, 
          labelBase + " " + productName));
      }
    }

    if (enterpriseLicenses != null) {
      buildLicenseGroups(enterpriseLicenses);
    }
    
    // Both null (flag bit not set) and an empty result leave out the add-on node.
    if (addons != null && addons.length > 0) {
      LicenseNode node = new LicenseNode(addons, LicenseNode.KIND_ADDON_LIST,
          Messages.getString("AddonLicenses"));
      rootNode.add(node);
    }
  }

  public void show() {
    Menu menu = new Menu(Messages.getString("LicenseManager"));

    // The list action gets the shared root, which it refreshes lazily before building the listing.
    menu.addItem(Messages.getString("ListLicense"), new ListLicenseAction(), rootNode);
    menu.addItem(Messages.getString("DirectRegister"), new DirectRegisterAction());
    menu.addItem(Messages.getString("WebRegister"), new WebRegisterAction());
    menu.addItem(Messages.getString("Save"), new SaveAction());
    menu.addItem(Messages.getString("Quit"), new QuitAction());


    menu.run();
  }
}
