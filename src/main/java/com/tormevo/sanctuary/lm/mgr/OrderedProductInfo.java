package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdatePreferences;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.util.Transformer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/** Holds the standard and custom attributes of a product, implements 
 * the Product interface and provides a host of additional methods 
 * for client use.
 *
 */
public class OrderedProductInfo implements Product {
	protected static final String enabledValue = "fu";
	protected static final String disabledValue = "lu";	
	private static final String lserverStatusKey = "bcs";
	private static final long MS_PER_DAY = 86400000L;
	private Borrower borrower;
	private LicenseRecord licenseRecord;
	private NetworkedLicense license;
	private boolean clockSane;
	private long lastUsedTime;
	protected TreeMap standardAttrs;
	protected TreeMap customAttrs;
	private ILicenseUpdatePreferences updatePreferences;
	private boolean updateDue;
	
	// quick, dirty, sane time value 
	// .this value is used as the lower bound for the last-used time stamp
	private volatile long chronometer;
	
	/**
	 * The given maps are used directly, not copied, so later changes by the caller show through.
	 * Null maps become empty ones.
	 */
	protected OrderedProductInfo(TreeMap as, TreeMap cs) {
		super();
		if (as != null)
			standardAttrs = as;
		else
			standardAttrs = new TreeMap();
		if (cs != null)
			customAttrs = cs;
		else
			customAttrs = new TreeMap();
		clockSane = true;
		// grab a sane time reference
		chronometer = System.currentTimeMillis();
	}
	
	/**
	 * Moves the lower bound for last-used times. A negative delta lowers it.
	 */
	public void updateChronometer(long deltaInMillis) {
		chronometer += deltaInMillis;
	}
	
	// common code to obtain int-value of given standard attribute
	private int getStandardInt(String key) {
		String keyval = (String)standardAttrs.get(key);
		return Transformer.parseInt(keyval);
	}
	
	// common code to obtain long-value of given standard attribute
	private long getStandardLong(String key) {
		String keyval = (String)standardAttrs.get(key);
		return Transformer.parseLong(keyval);
	}
	
	// common code to obtain String-value of given standard attribute
	private String getStandardString(String key) {
		String keyval = (String)standardAttrs.get(key);
		return keyval;
	}
	
	// common code to obtain String-label of given standard attribute
	private String getStandardLabel(String key) {
		String keyval = (String)standardAttrs.get(key + "_label");
		return keyval;
	}
	
	public String getTitle() {
		return getStandardString("title");
	}
	
	public String getProduct() {
		return getStandardString("product");
	}
	
	public String getVersion() {
		return getStandardString("version");
	}
	
	public String getSku() {
		return getStandardString("sku");
	}
	
	public int getProductId() {
		return getStandardInt("productid");
	}
	
	public String getProductIdLabel() {
		return getStandardLabel("productid");
	}
	
	public int getSkuId() {
		return getStandardInt("productsku");
	}
	
	public String getSkuLabel() {
		// Falls back to the alternative SKU label when the standard one is blank, and never
		// returns null.
		String label = getStandardLabel("productsku");
		if (label == null || label.trim().length() == 0)
			label = getAltSkuLabel();
		return (label == null) ? "" : label;
	}
	
	public int getHostProductId() {
		return getStandardInt("hostpid");
	}
	
	public int getHostSkuId() {
		return getStandardInt("hostskuid");
	}
	
	public int getPlatformId() {
		return getStandardInt("platform");
	}
	
	public String getRandomKey() {
		return getStandardString("rndkey");
	}
	
	public String getPlatformName() {
		return getStandardLabel("platform");
	}
	
	public boolean isTerm() {
		return getStandardInt("termtype") > 0;
	}
	
	public boolean isExactDate() {
		return (getStandardInt("termtype") == 1 
				&& getStandardInt("trial") == 0 /* must be non-trial */);
	}
	
	public boolean isTrial() {
		return (getStandardInt("trial") > 0);
	}
	
	public boolean isActive() {
		return getBool(getStandardString("active"));
	}
	
	/**
	 * Only the exact one-character string "T" is true; "true", "t" or "TT" are false.
	 */
	public static boolean getBool(String boolString) {
		// only the single character 'T' is true
		return (boolString != null && boolString.length() == 1) ? (boolString.charAt(0) == 'T') : false;
	}
	
	public boolean isPermanent() {
		return getStandardInt("termtype") == 0;
	}
	
	public int getTermTypeId() {
		return getStandardInt("termtype");
	}
	
	public String getTermTypeLabel() {
		return getStandardLabel("termtype");
	}
	
	public boolean isInternalOnly() {
		return (getStandardInt("internaluse") > 0);
	}
	
	public boolean isUpgrade() {
		return getStandardInt("upgrade") > 0;
	}
	
	public boolean isUpdateable() {
		return isUpdateable(false);
	}
	
	/**
	 * Updateable means locked, or an enterprise info with a license whose error code is zero.
	 * Temporary and trial products and those without preferences never are.
	 */
	public boolean isUpdateable(boolean bNagCheck) {
		boolean bu = (isLocked() || isEnterpriseInfo() && 
				getLicense() != null && 
				getLicense().getErrorCode() == 0);
		// Exclude temporary, trial and non-updateable licenses
		if ((updatePreferences != null) && !isTemporary() && !isTrial() && bu) {
			if (!bNagCheck)
				return true;
			
			long nowTime = System.currentTimeMillis();
			// An unset start makes the update due from now. A nagging interval of zero or less, or
			// no recorded last update, keeps it due. Example: a 7-day interval with the last
			// update 5 days ago is not due. The result is also stored in updateDue.
			long startTime = getCustomAttributeLongValue("updatestart");
			
			if (startTime <= 0)
				startTime = nowTime;
			
			updateDue = (startTime > 0 && nowTime >= startTime);
			
			if (updateDue) {
				long interval = getUpdateNaggingInterval();
				if (interval <= 0)
					updateDue = true;
				else {
					long lastUpdate = updatePreferences.getLastUpdate();
					if (lastUpdate > 0)
						updateDue = (interval + lastUpdate) <= nowTime;
				}
			}
			
			return updateDue;
		} else {
			return false;
		}
	}
	
	/**
	 * @return -- the last update time stored in the license record, 
	 * or zero when there is no record
	 */
	public long getLastUpdateTime() {
		return (licenseRecord != null) ? licenseRecord.getLastUpdateTime() : 0;
	}
	
	/**
	 * Store last update time for the given license instance
	 * @param timeMillis -- epoch time in milliseconds
	 */
	public void setLastUpdateTime(long timeMillis) {
		if (licenseRecord != null)
			licenseRecord.setLastUpdateTime(timeMillis);
	}
	
	public void setLicenseUpdatePreference(ILicenseUpdatePreferences preference) {
		updatePreferences = preference;
	}
	
	public int getUpdateTypeId() {
		return getCustomAttributeIntValue("utid");
	}
	
	/**
	 * @return -- the expiration date of the maintenance period
	 */
	public long getMaintenanceExpiration() {
		return getCustomAttributeLongValue("med");
	}
	
	public String getCurrentUpdateLevel() {
		return getCustomAttributeValue("updatelevel");
	}
	
	public long getUpdateNaggingInterval() {
		// Preferences, when set, take precedence over the updatenagint attribute.
		return updatePreferences != null ? updatePreferences.getUpdateLicenseCheckInterval() : 
			getCustomAttributeLongValue("updatenagint");
	}
	
	public boolean isESlip() {
		return getStandardInt("silent_activation") > 0;
	}
	
	public int getESlipRenewalDays() {
		return Transformer.parseInt(getCustomAttributeValue("eSlipRenewalDays"), 3);
	}
	
	public long getESlipRenewalInterval() {
		// 24*3600*1000 is 86,400,000 ms, one day.
		return Transformer.parseLong(getCustomAttributeValue("eSlipRenewalInterval"), 24*3600*1000);
	}
	
	/**
	 * Requires equal product, SKU and a non-null serial on both. When exactly one side is
	 * temporary, this info descends only if it is the non-temporary one.
	 */
	public boolean serialDescendantOf(OrderedProductInfo oi) {
		if (getProductId() != oi.getProductId() || getSkuId() != oi.getSkuId())
			return false;
		
		String oSerial = oi.getSerialNo();
		String mySerial = getSerialNo();
		if (oSerial == null || mySerial == null || !oSerial.equals(mySerial))
			return false;
		
		// Handle different temporary/non-temporary comparisons
		if (oi.isTemporary() != isTemporary())
			return oi.isTemporary();
		
		// The later expiration date wins; on equal dates the later creation date
		long retEd = getExpDate() - oi.getExpDate();
		if (0 == retEd)
			return getDateCreated() > oi.getDateCreated();
		else
			return retEd > 0;
	}
	
	public boolean isNonCommercial() {
		// Beta products always count as non-commercial.
		if (isBeta())
			return true;
		int type = getStandardInt("noncommercial");
		return (type > 0);
	}
	
	public boolean isBeta() {
		return getStandardInt("beta") > 0;
	}
	
	public boolean isHostProduct() {
		int productid = getProductId();
		int skuid = getSkuId();
		int hostpid = getHostProductId();
		int hostskuid = getHostSkuId();
		return productid == hostpid && skuid == hostskuid;
	}
	
	public String getNonCommercialLabel() {
		return getStandardLabel("noncommercial");
	}
	
	public long getExpDays() {
		return getStandardLong("xpdays");
	}
	
	public long getExpDate() {
		return getStandardLong("xpdate");
	}
	
	public long getDateCreated() {
		String d = getCustomAttributeValue("crd");
		long date = Transformer.parseLong(d);
		return date;
	}
	
	// persists the first-used time into the borrower and the license record
	private void saveLastUsed(long lu) {
		if (borrower != null)
			borrower.setFirstUsed(lu);
		
		if (licenseRecord != null)
			licenseRecord.setFirstUsed(lu);
	}
	
	/**
	 * @return -- the first-used time, in milliseconds 
	 * since 1970-01-01 00:00:00. When first-used is not available a value 
	 * of zero is returned
	 */
	public long getFirstUsed() {
		long firstUsed = 0;
		// The borrower takes precedence; the record is read only when there is no borrower. Writes
		// go to both.
		if (borrower != null)
			firstUsed = borrower.getFirstUsed();
		else if (licenseRecord != null)
			firstUsed = licenseRecord.getFirstUsed();
		
		return firstUsed;
	}
	
	// persists the last-used time into the permanent store
	private void persistLastUsed(long lu) {
		if (borrower != null)
			borrower.setLastUsed(lu);
		
		if (licenseRecord != null)
			licenseRecord.setLastUsed(lu);
	}
	
	/**
	 * Updates the last-used time and, when forced or not yet set for a 
	 * non-temporary product, the first-used time.
	 * 
	 * When the clock has been reset backwards, the last-used time is 
	 * advanced by the JVM uptime instead of following the system clock.
	 * The last-used time never falls below the chronometer value.
	 *
	 */
	public void setLastUsed(boolean force) {
		// If the clock moved backwards, the previous value is advanced by the JVM uptime instead.
		// Example: last-used 1,000,000, clock 900,000, uptime 60,000 gives 1,060,000.
		long ct = System.currentTimeMillis();
		
		// Prevent backward setLastUsed
		if (ct < lastUsedTime)
			lastUsedTime += ManagementFactory.getRuntimeMXBean().getUptime();
		else
			lastUsedTime = ct;
		
		// Never go below the chronometer
		if (lastUsedTime < chronometer)
			lastUsedTime = chronometer;
		
		// A forced call always overwrites first-used. Otherwise first-used is written only once,
		// for a non-temporary product whose first-used is still zero or less.
		if (force)
			saveLastUsed(lastUsedTime);
		else if (!isTemporary() && (getFirstUsed() <= 0))
			saveLastUsed(lastUsedTime);
		
		// A temporary product that has never been used gets no last-used time
		if (!isTemporary() || (getFirstUsed() > 0))
			persistLastUsed(lastUsedTime);
	}
	
	// refer to the documentation above
	public void setLastUsed() {
		setLastUsed(false);
	}
	
	private long getStoredTime() {
		long time = 0;
		if (borrower != null)
			time = borrower.getLastUsed();
		else if (licenseRecord != null)
			time = licenseRecord.getLastUsed();
		
		return time;
	}
	
	public boolean isClockReverted() {
		long firstUsed = getFirstUsed();
		long storedTime = getStoredTime();
		long now = System.currentTimeMillis();
		
		return !isTimeConsistent(firstUsed, 
				storedTime,
				now);
	}
	
	/**
	 * Times of zero or less count as unset and skip their checks. A day of slack is allowed: a
	 * first-used or stored time more than one day ahead of now, or a first-used time more than one
	 * day after the stored time, marks the clock as reverted. Example: with now at day 10, a
	 * stored time at day 12 fails, one at day 10.5 passes.
	 */
	private boolean isTimeConsistent(long firstUsed, 
			long storedTime,
			long now) {
		// check if firstUsed value is valid
		if (firstUsed > 0 && 
				firstUsed > now + MS_PER_DAY) {
			return false;
		}
		
		// check if last used time value is valid
		if (storedTime > 0 && 
				storedTime > now + MS_PER_DAY) {
			return false;
		}
		
		// firstUsed <= lastUsed + one day
		if (firstUsed > 0 && storedTime > 0 &&
				(firstUsed-MS_PER_DAY) > storedTime) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Once xprd is set, a temporary, trial or exact-date product reports zero days without
	 * recomputing. The cases below set xprd themselves when the times disagree, so that result
	 * sticks. Negative results and the -1 of unknown term types are clamped to zero, and permanent
	 * terms keep Integer.MAX_VALUE.
	 */
	public int getDaysLeft() {
		if ((isTemporary() || isTrial() || isExactDate()) && 
			getCustomAttributeValue("xprd") != null)
			return 0;
		
		// When the clock is not sane, count from the stored time instead
		long ct = System.currentTimeMillis();
		long storedTime = getStoredTime();
		long now = clockSane ? ct : storedTime;
		
		int days = Integer.MAX_VALUE;
		
		switch(getTermTypeId()) {
			// permanent
			case 0:
				break;
				
			// exact date
			case 1:
				// The consistency check uses the creation date in place of first-used and always
				// the real clock. The day count uses the stored time when the clock is not sane.
				// Integer division truncates, so 2.9 days left reads as 2.
				if (!isTimeConsistent(getDateCreated(),
						storedTime,
						ct)) {
					days = 0;
					setCustomAttribute("xprd", "Yes");
				} else {
					days = (int)((getExpDate()-now) / MS_PER_DAY);
				}
				break;
				
			// counted from first use
			case 2:
			case 3:
				long firstUsed = getFirstUsed();
				if (firstUsed == 0) {
					days = (int)(getExpDays()/MS_PER_DAY);
				} else {
					if (!isTimeConsistent(firstUsed,
							storedTime,
							ct)) {
						days = 0;
						setCustomAttribute("xprd", "Yes");
					} else {
						// The expiry days value is treated as a duration in milliseconds. Example:
						// a 30-day span with first use 10 days ago leaves 20.
						days = (int)((getExpDays()-now+firstUsed)/MS_PER_DAY);
					}
				}
				break;
				
			case 7:
				// Rounds instead of truncating, so 2.5 days left reads as 3. Only enterprise infos
				// with an xpdate are counted, others stay unlimited.
				if (isEnterpriseInfoExactDate())
					days = (int)Math.round((double)(getExpDate() - now) / 
							MS_PER_DAY);
				break;
				
			default:
				days = -1;
		}
		
		return Math.max(0, days);
	}
	
	public Borrower getBorrower() {
		return borrower;
	}
	
	public NetworkedLicense getLicense() {
		return license;
	}
	
	public void setBorrower(Borrower borrower) {
		this.borrower = borrower;		
	}
	
	public void setLicense(NetworkedLicense license) {		
		this.license = license;
	}
	
	// change the borrower authorized-user
	public void changeBorrower(NetworkedLicense nl) {
		if (borrower != null) {
			borrower.setCoUserName(nl.getCoUserName());
			borrower.setLicenseId(nl.getLicenseId());
			borrower.setBorrowingType(nl.getBorrowingType());
			borrower.setBorrowingLimit(nl.getBorrowingLimit());
		}
	}
	
	/**
	 * A record is adopted only when its random key equals this info's key, and its expired flag is
	 * copied into xprd. Otherwise a non-enterprise info gets a fresh record with zeroed times,
	 * while an enterprise info keeps whatever record it already had.
	 */
	protected final void attachRecord(LicenseRecord record) throws SanctException {
		String keyInMap = getRandomKey();
		if (record == null 
				|| keyInMap == null
				|| !keyInMap.equals(record.getRandomKey())) {
			// for enterprise licenses don't create a license record
			if (!isEnterpriseInfo()) {
				int pid = getProductId();
				int sid = getSkuId();
				licenseRecord = new LicenseRecord(pid, sid, 0, 0, 0, keyInMap);
			}
		} else {
			licenseRecord = record;
			// the record matches this info's random key
			String xpd = licenseRecord.getExpiredFlag();
			if (xpd != null)
				setCustomAttribute("xprd", xpd);
		}
		
		// Bind current info instance to the new/existing record 
		if (licenseRecord != null)
			licenseRecord.setProductInfo(this);
	}
		
	protected LicenseRecord getLicenseRecord() {
		return licenseRecord;
	}
	
	/**
	 * Only term type 7 with a borrower and a non-zero borrow time can have time left. Inconsistent
	 * times give zero.
	 */
	public long getBorrowedMillisLeft() {
		if (borrower == null 
				|| getTermTypeId() != 7) {
			return 0;
		}
		
		long borrowMillis = borrower.getBorrowMillis();
		if (borrowMillis == 0)
			return 0;
			
		long now = System.currentTimeMillis();
		long first = getFirstUsed();
		if (!isTimeConsistent(first, 
				getStoredTime(), 
				now)) {
			return 0;
		}
		
		first = Math.max(0, first);
		// Keeps the last-used field from falling behind the clock. The elapsed time then ends at
		// the latest of clock, last-used and stored time, so setting the clock back cannot
		// lengthen the borrow. Example: a 7-day borrow first used 2 days ago leaves 5 days.
		lastUsedTime = Math.max(now, lastUsedTime);
		now = Math.max(lastUsedTime, getStoredTime());
		
		// no elapsed time is counted when the server reports a status for license type 1
		if (getLserverStatus() != 0 && 
				getLicenseType() == 1) {
			// With zeroed ends no time counts as elapsed, so the full borrow time is returned.
			first = 0;
			now = 0;
		} 
		
		long msLeft = borrowMillis - (now-first);
		return Math.max(0, msLeft);
	}
	
	boolean isTransient() {
		return getStandardInt("tnst") > 0;
	}
	
	public void setTransient(boolean flag) {
		standardAttrs.put("tnst", flag ? "1" : "0");
	}
	
	/**
	 * @return status value from the enterprise license server for this user
	 */
	public int getLserverStatus() {
		String info = getCustomAttributeValue(lserverStatusKey);
		return Transformer.parseInt(info, 0);
	}
	
	/**
	 * Set the lserver-status of this instance 
	 * @param status -- new status value
	 */
	public void setLserverStatus(int status) {
		setCustomAttribute(lserverStatusKey, Integer.toString(status));
	}
	
	/**
	 * @return 0 -- for beliserver types. 1 -- for flexlm servers. 
	 * Type -1 is returned if unable for obtain the info (not a enterprise).
	 */
	public int getLserverType() {
		return Transformer.parseInt(getCustomAttributeValue("styp"), -1);
	}
	
	/** @return true is the info. is locked.
	 */
	public boolean isLocked() {
		// simple 0 or 1 value
		String val = getCustomAttributeValue("locflag");
		// Only the value 1 counts as locked.
		return (Transformer.parseInt(val) == 1);
	}
	
	/** @return true if the licensing information object is an add-on.
	 */
	public boolean isAddOnInfo() {
		int flag = Transformer.parseInt(getCustomAttributeValue("addon"));
		return (flag > 0);
	}
	
	public boolean isBeliseInfo() {
		return getLserverType() == 0;
	}
	
	public boolean isFlexlmInfo() {
		return getLserverType() == 1;
	}
	
	/** @return true if this info. object is a belisoft or flexlm enterprise license */
	public boolean isEnterpriseInfo() {
		return getLserverType() != -1;
	}
	
	/** @return the license type, or -1 when it is not set
	 */
	public int getLicenseType() {
		return Transformer.parseInt(getCustomAttributeValue("ltyp"), -1);
	}
	
	public int getPoolVersion() {
		return Transformer.parseInt(getCustomAttributeValue("pver"), 0);
	}
	
	// obtains the base-serial-number
	String getBaseSerialNo() {
		return getCustomAttributeValue("bsn");
	}
	
	/**
	 * @return the deployment type, 0 when it is not set
	 */
	public int getDeploymentType() {
		return Transformer.parseInt(getCustomAttributeValue("dploy"), 0);
	}
	
	/**
	 * @return -- the alternative label which can be displayed instead of corresponding one in the standard-map
	 */
	public String getAltProductLabel() {
		return getCustomAttributeValue("altlabel");
	}
	
	public String getAltSkuLabel() {
		return getCustomAttributeValue("altskulabel");
	}
	
	// reloads the last-used time from the store; the clock counts as sane 
	// when the stored time lies less than one day ahead of the system clock
	void resetClockState() {
		lastUsedTime = getStoredTime();
		clockSane = System.currentTimeMillis() + MS_PER_DAY > lastUsedTime;
	}
	
	public boolean isTemporary() {
		return getStandardInt("templicense") > 0;
	}
	
	public boolean isNaggy() {
		return (getStandardInt("naggy") > 0);
	}
	
	public boolean isEnabled() {
		// a missing attribute means enabled
		String enabled = getCustomAttributeValue("nbld");
		// Any other value, including the disabled marker, counts as disabled.
		return (enabled == null) || enabled.equals(enabledValue);
	}
	
	public void setEnabled(boolean ok) {
		setCustomAttribute("nbld", ok ? enabledValue : disabledValue);
	}
	
	 public boolean isExportable() {
		 return getStandardInt("exportable") > 0;
	 }
	
	/**
	 * Returns the serial number of this product 
	 * @return String containing the serial number
	 */
	public String getSerialNo() {
		return getStandardString("serialno");
	}
	
	/**
	 * Returns product key for standard attribute
	 * @return String containing product key
	 */
	public String getKey() {
		return getStandardString("key");
	}
	
	/**
	 * Returns the serial number of this product 
	 * @return Serial number object.
	 */
	public SerialNumber getSerial() {
		SerialNumber sn = null;
		// Any failure while building the serial yields null.
		try {
			sn = new com.tormevo.sanctuary.lm.mgr.Serial(getSerialNo());
		} catch (Throwable t) {}
		return sn;
	}
	
	/**
	 * Get the value of a standard attribute, identified by the key
	 * @param key -- string identifying the standard attribute
	 * @return String -- value associated with the key
	 * 
	 */
	public String getStandardAttributeValue(String key) {
		return (String)standardAttrs.get(key);
	}
	
	
	/**
	 * Get the value of a custom attribute, identified by the key
	 * @param key -- string identifying the custom attribute
	 * @return String -- value associated with the key
	 * 
	 */
	public String getCustomAttributeValue(String key) {
		return (String)customAttrs.get(key);
	}
	
	/**
	 * Get the integer value of a custom attribute, identified by the key
	 * @param key -- string identifying the custom attribute
	 * @return int -- value associated with the key
	 * 
	 */
	public int getCustomAttributeIntValue(String key) {
		return Transformer.parseInt((String)customAttrs.get(key));
	}
	
	/**
	 * Get the long value of a custom attribute, identified by the key
	 * @param key -- string identifying the custom attribute
	 * @return long -- value associated with the key
	 * 
	 */
	public long getCustomAttributeLongValue(String key) {
		return Transformer.parseLong((String)customAttrs.get(key));
	}
	
	/**
	 * Get an iterator over the set of standard attribute names
	 * associated with this key
	 * @return iterator over the known standard attributes
	 * 
	 */
	Iterator standardKeyIterator() {
		return standardAttrs.keySet().iterator();
	} 

	/**
	 * Get an iterator over the set of custom attribute names
	 * associated with this key
	 * @return iterator over the known custom attributes
	 * 
	 */

	Iterator customKeyIterator() {
		return customAttrs.keySet().iterator();
	} 
	/**
	 * @return int number of known standard attributes
	 * 
	 */
	public int getStandardSize() {
		return standardAttrs.size() ;
	}
	
	/**
	 * @return int number of known custom attributes
	 * 
	 */
	public int getCustomSize() {
		return customAttrs.size();
	}
	/**
	 * @return the custom attribute map
	 * 
	 */
	public TreeMap getCustomMap() {
		return customAttrs;
	}
	
	public TreeMap getStandardMap() {
		return standardAttrs;
	}

	/**
	 * @return String array containing the standard attribute names
	 * associated with this product key
	 * 
	 */
	public String[] getStandardKeys() {
		return (String[])standardAttrs.keySet().toArray(new String[0]);
	} 
	/**
	 * @return String array containing the custom attribute names
	 * associated with this product key
	 * 
	 */
	public String[] getCustomKeys() {
		return (String[])customAttrs.keySet().toArray(new String[0]);
	}

	/**
	 * @return String array containing the custom attribute names
	 * associated with this product key and which start with the 
	 * given substring
	 * 
	 */
	public String[] getCustomKeys(String substr) {
		String[] keys = getCustomKeys();
		// A null or empty prefix returns all keys. Keys come in the sorted TreeMap order.
		if ( substr == null || "".equals(substr) ) return keys;
		Collection col = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			String s = keys[i];
			if (s.startsWith(substr) ) {
				col.add(s);
			}
		}
		return (String[])col.toArray(new String[col.size()]);
	}	
	/**
	 * Sets a custom attribute. Standard keys are left untouched and 
	 * an empty value removes an existing custom attribute.
	 * 
	 */
	public void setCustomAttribute(String key, String value) {
		if (standardAttrs.containsKey(key))
			return;
		
		if ((value == null || value.length() == 0) && customAttrs.containsKey(key))
			customAttrs.remove(key);
		else
			customAttrs.put(key, value);
	}
	
	/**
	 * Allows callers to compare licensing info. objects. 
	 * @return true if all the standard attributes defined 
	 * in this instance are present with equal values in the 
	 * given product and both have the same number of standard 
	 * attributes. Note that custom attributes and values are 
	 * *not* compared.
	 */
	public boolean descendantOf(Product p) {
		String[] sks = p.getStandardKeys();
		if (getStandardSize() != sks.length)
			return false;
		
		for (Iterator it = standardKeyIterator(); it.hasNext(); ) {
			String mysk = (String)it.next();
			String sks_val = p.getStandardAttributeValue(mysk);
			if (sks_val == null
					|| !getStandardAttributeValue(mysk).equals(sks_val))
				return false;
		}
		return true;
	}
	
	/** @return true if this info is an update of the other
	 */
	boolean isUpdateOf(OrderedProductInfo oi) {
		// invalidate if they are of different product
		if (getProductId() != oi.getProductId())
			return false;

		boolean isUpdate = false;
		
		if (getSkuId() == oi.getSkuId()) {
			if (descendantOf(oi)) {
				String ulev = getCurrentUpdateLevel();		
				String oulev = oi.getCurrentUpdateLevel();
				if (ulev != null)
					isUpdate = isVersionNewer(ulev, oulev);
				else
					isUpdate = this.getExpDate() > oi.getExpDate();
			} else if (serialDescendantOf(oi)) {
				isUpdate = true;
			}
		}
			
		// A non-temporary key replaces a temporary one; 
		// an eslip only when it is a serial descendant
		if (!isTemporary() && oi.isTemporary()) {
			if (oi.isESlip() && serialDescendantOf(oi))
				isUpdate = true;
			else if (!oi.isESlip())
				isUpdate = true;
		}
		
		return isUpdate;
	}
	
	/**
	 * Returns true if the version string is newer
	 * 
	 * @param ver1 -- the candidate version
	 * @param ver2 -- the version compared against
	 * @return true if newer
	 */
	private boolean isVersionNewer(String ver1, String ver2) {
		boolean rv = false;
		
		if (ver2 == null)
			return ver1 != null;
		if (ver1 == null)
			return false;
		
		if (ver1.equals(ver2))
			return false;
		
		int[] arrNew = parseVersion(ver1);
		int[] arrOld = parseVersion(ver2);
		
		for (int i = 0; i < arrNew.length; i++) {
			if (arrOld.length <= i) {
				rv = true;
			} else {
				int valNew = arrNew[i];
				int valOld = arrOld[i];
				
				if (valNew != valOld) {
					rv = valNew > valOld;
					break;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Parse the version string
	 *
	 * @param ver -- the version string
	 * @return int array of version components
	 */
	private int[] parseVersion(String ver) {
		// StringTokenizer skips empty tokens, so "1..2" yields two components.
		StringTokenizer st = new StringTokenizer(ver, ".");
		int[] rv = new int[st.countTokens()];
		
		for(int i = 0; st.hasMoreTokens(); i++) {
			rv[i] = Transformer.parseInt(st.nextToken(), 0);
		}
		return rv;
	}
	
	/**
	 * @return Product Id is used as the hash-code of this object
	 */
	public int hashCode() {
		// Infos of one product with different SKUs share a hash code.
		return getProductId();
	}
	
	/**
	 * Return true if the enterprise-info is based on exact-date terms
	 * 
	 * @return true if the enterprise-info is based on exact-date terms
	 */
	public boolean isEnterpriseInfoExactDate() {
		if (!isEnterpriseInfo())
			return false;
		
		// Only the presence of xpdate matters, not its value.
		return getStandardAttributeValue("xpdate") != null;
	}
	
	/**
	 * @return corresponding eSlip Subscription Expiration Date
	 */
	public long getESlipSubscriptionExpirationDate() {
		return getCustomAttributeLongValue("eslipsubexpdate");
	}
	}
