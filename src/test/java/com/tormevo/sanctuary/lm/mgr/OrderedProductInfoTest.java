/*
 * Builds OrderedProductInfo objects straight from key/value pairs, without slip files. It checks
 * the values derived from them: days left per term type, expiry of inconsistent terms, clock
 * reversal judged from an attached LicenseRecord, and borrowing time. It also checks update
 * eligibility, the enabled flag and whether one info counts as an update of another. Times are
 * placed relative to NOW and set half a day or more away from a boundary, so the milliseconds the
 * run takes cannot change a result.
 */
package com.tormevo.sanctuary.lm.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.ILicenseUpdatePreferences;

import java.util.TreeMap;

import org.junit.Test;

/**
 * The product-info rules that the listing, the records and the updates rest on.
 */
public class OrderedProductInfoTest {

	private static final long DAY = 86400000L;

	/**
	 * Read once when the class loads, so every test measures from the same instant.
	 */
	private static final long NOW = System.currentTimeMillis();

	/** Keys that start with "custom." are custom attributes; the rest are standard. */
	private static OrderedProductInfo info(String... keyValues) {
		// Raw TreeMaps keep the attributes sorted by key.
		TreeMap standard = new TreeMap();
		TreeMap custom = new TreeMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i].startsWith("custom.")) {
				// Strips the seven-character "custom." prefix, so "custom.crd" is stored as "crd".
				custom.put(keyValues[i].substring(7), keyValues[i + 1]);
			} else {
				standard.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return new OrderedProductInfo(standard, custom);
	}

	/** Attaches a record with the given first-used and last-used times, as a load does. */
	private static OrderedProductInfo withRecord(OrderedProductInfo info, long firstUsed,
			long lastUsed) throws Exception {
		// The record carries the info's own random key, which is what makes attachRecord adopt it
		// (see aRecordIsAdoptedOnlyUnderItsRandomKey). resetClockState follows the attach, in that
		// order.
		info.attachRecord(new LicenseRecord(1, 1, firstUsed, lastUsed, 0, info.getRandomKey()));
		info.resetClockState();
		return info;
	}

	@Test
	public void daysLeftFollowTheTermType() throws Exception {
		// Term type 0 never runs out and reports Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, info("termtype", "0").getDaysLeft());
		// An exact date 5.5 days ahead yields 5, so the fraction is dropped.
		assertEquals(5, info("termtype", "1", "xpdate", Long.toString(NOW + 5 * DAY + DAY / 2))
				.getDaysLeft());
		// With no record, the full 30 days of xpdays remain.
		assertEquals(30, info("termtype", "2", "xpdays", Long.toString(30 * DAY)).getDaysLeft());
		OrderedProductInfo used = withRecord(info("termtype", "2", "rndkey", "k",
				"xpdays", Long.toString(30 * DAY)), NOW - 10 * DAY - DAY / 2, NOW - DAY);
		// First used 10.5 days ago, so 30 - 10.5 = 19.5 days remain, which yields 19.
		assertEquals(19, used.getDaysLeft());
		// an enterprise exact date rounds, other network terms are unlimited
		assertEquals(3, info("termtype", "7", "custom.styp", "0",
				"xpdate", Long.toString(NOW + 2 * DAY + DAY * 6 / 10)).getDaysLeft());
		assertEquals(Integer.MAX_VALUE, info("termtype", "7", "custom.styp", "0").getDaysLeft());
		// An unknown term type gives no days at all.
		assertEquals(0, info("termtype", "9").getDaysLeft());
	}

	@Test
	public void anInconsistentTermExpiresForGood() throws Exception {
		OrderedProductInfo created = info("termtype", "1", "templicense", "1",
				"xpdate", Long.toString(NOW + 30 * DAY), "custom.crd", Long.toString(NOW + 2 * DAY));
		// A creation date two days ahead is inconsistent, so the term expires and the custom
		// attribute xprd becomes "Yes".
		assertEquals(0, created.getDaysLeft());
		assertEquals("Yes", created.getCustomAttributeValue("xprd"));
		created.getCustomMap().put("crd", Long.toString(NOW));
		// Moving the creation date back to now does not revive the term: the expiry sticks.
		assertEquals(0, created.getDaysLeft());

		OrderedProductInfo reset = withRecord(info("termtype", "2", "rndkey", "k",
				"xpdays", Long.toString(30 * DAY)), NOW - DAY, NOW + 2 * DAY);
		assertTrue(reset.isClockReverted());
		assertEquals(0, reset.getDaysLeft());
		assertEquals("Yes", reset.getCustomAttributeValue("xprd"));
	}

	@Test
	public void theClockCountsAsRevertedOnlyPastADayOfSlack() throws Exception {
		// Last use half a day ahead stays within the one day of slack.
		assertFalse(withRecord(info("rndkey", "k"), NOW - DAY, NOW + DAY / 2).isClockReverted());
		// A first use two days ahead counts as reverted even though last use is 0.
		assertTrue(withRecord(info("rndkey", "k"), NOW + 2 * DAY, 0).isClockReverted());
		// A last use two days earlier than the first use also counts as reverted.
		assertTrue(withRecord(info("rndkey", "k"), NOW - 2 * DAY, NOW - 4 * DAY).isClockReverted());
		// With no record attached, nothing can show a reverted clock.
		assertFalse(info("rndkey", "k").isClockReverted());
	}

	@Test
	public void aRecordIsAdoptedOnlyUnderItsRandomKey() throws Exception {
		OrderedProductInfo info = info("productid", "5", "productsku", "6", "rndkey", "k");
		// The record's key "other" differs from the info's "k", so it is ignored and the
		// first-used time stays 0.
		LicenseRecord record = new LicenseRecord(5, 6, NOW - DAY, NOW, 0, "other");
		info.attachRecord(record);
		assertEquals(0, info.getFirstUsed());

		// Reads the record stored under the prefix "k"; its expired flag "Yes" carries over into
		// xprd.
		LicenseRecord matching = LicenseRecord.read(recordsOf("k", "Yes"), "k");
		info.attachRecord(matching);
		assertEquals(NOW - DAY, info.getFirstUsed());
		assertEquals("Yes", info.getCustomAttributeValue("xprd"));
	}

	/**
	 * Every property name is prefixed with the random key, as in "k.firstused".
	 */
	private static java.util.Properties recordsOf(String key, String expired) {
		java.util.Properties records = new java.util.Properties();
		records.setProperty(key + ".productid", "5");
		records.setProperty(key + ".firstused", Long.toString(NOW - DAY));
		records.setProperty(key + ".expired", expired);
		return records;
	}

	/**
	 * The same Borrower is set both as the info's borrower and as its license.
	 */
	private static Borrower borrow(OrderedProductInfo info, long millis, long firstUsed) {
		TreeMap attrs = new TreeMap();
		attrs.put("millis", Long.toString(millis));
		attrs.put("firstused", Long.toString(firstUsed));
		Borrower borrower = new Borrower(info, attrs);
		info.setBorrower(borrower);
		info.setLicense(borrower);
		return borrower;
	}

	@Test
	public void borrowedTimeRunsFromFirstUse() {
		OrderedProductInfo network = info("termtype", "7", "custom.styp", "0", "custom.ltyp", "1");
		Borrower borrower = borrow(network, 7 * DAY, NOW - 2 * DAY);
		long left = borrower.getBorrowingLeft();
		// Seven days borrowed, first used two days ago, leaves about five days; a minute of slack
		// covers time passing during the test.
		assertTrue("left " + left, left <= 5 * DAY && left > 5 * DAY - 60000);

		network.setLserverStatus(3);
		// With server status 3, the full seven borrowed days are reported instead of the
		// remainder.
		assertEquals(7 * DAY, network.getBorrowedMillisLeft());

		OrderedProductInfo permanent = info("termtype", "0");
		borrow(permanent, 7 * DAY, NOW);
		// A permanent term reports no borrowed time left.
		assertEquals(0, permanent.getBorrowedMillisLeft());
		// A first use two days ahead yields 0, not more than the borrowed seven days.
		assertEquals(0, borrow(info("termtype", "7"), 7 * DAY, NOW + 2 * DAY).getBorrowingLeft());
	}

	private static ILicenseUpdatePreferences preferences(final long lastUpdate,
			final long interval) {
		return new ILicenseUpdatePreferences() {
			public long getLastUpdate() {
				return lastUpdate;
			}

			public long getUpdateLicenseCheckInterval() {
				return interval;
			}
		};
	}

	@Test
	public void anUpdateIsDueOnceTheIntervalHasPassed() {
		OrderedProductInfo locked = info("custom.locflag", "1");
		// A lock flag alone, with no update preferences set, is not enough to be updateable.
		assertFalse(locked.isUpdateable());
		locked.setLicenseUpdatePreference(preferences(NOW - 5 * DAY, 7 * DAY));
		assertTrue(locked.isUpdateable());
		// Last update 5 days ago with a 7-day interval: the plain check passes, but the form given
		// true also needs the interval to have passed.
		assertFalse(locked.isUpdateable(true));
		locked.setLicenseUpdatePreference(preferences(NOW - 8 * DAY, 7 * DAY));
		// Eight days since the last update exceeds the seven-day interval, so the update is due.
		assertTrue(locked.isUpdateable(true));
		locked.getCustomMap().put("updatestart", Long.toString(NOW + DAY));
		// An updatestart one day ahead blocks the update even though the interval has passed.
		assertFalse(locked.isUpdateable(true));

		OrderedProductInfo trial = info("custom.locflag", "1", "trial", "1");
		trial.setLicenseUpdatePreference(preferences(0, 0));
		// The trial attribute blocks updates even with a zero interval.
		assertFalse(trial.isUpdateable(true));
	}

	@Test
	public void onlyTheEnabledMarkerEnablesAndStandardKeysStay() {
		OrderedProductInfo info = info("productid", "5");
		// Without the nbld attribute the info counts as enabled.
		assertTrue(info.isEnabled());
		info.setEnabled(false);
		assertFalse(info.isEnabled());
		info.setEnabled(true);
		assertTrue(info.isEnabled());
		info.getCustomMap().put("nbld", "yes");
		// Any non-empty nbld value, here "yes", disables the info.
		assertFalse(info.isEnabled());

		info.setCustomAttribute("productid", "6");
		// setCustomAttribute ignores a standard key such as productid, so no custom value appears.
		assertNull(info.getCustomAttributeValue("productid"));
		info.setCustomAttribute("nbld", "");
		// An empty nbld value counts as enabled again.
		assertTrue(info.isEnabled());
	}

	@Test
	public void aNewerUpdateLevelOrANonTemporarySerialIsAnUpdate() {
		String[] base = { "productid", "5", "productsku", "1", "serialno", "S-1" };
		// Update levels compare part by part as numbers: 1.10 is above 1.9, and 1.2.1 is above 1.2
		// by its extra part. Equal levels are not an update.
		assertTrue(level(base, "1.2.1").isUpdateOf(level(base, "1.2")));
		assertTrue(level(base, "1.10").isUpdateOf(level(base, "1.9")));
		assertFalse(level(base, "1.2").isUpdateOf(level(base, "1.2.1")));
		assertFalse(level(base, "2.0").isUpdateOf(level(base, "2.0")));

		OrderedProductInfo temporary = info("productid", "5", "productsku", "1",
				"serialno", "S-1", "templicense", "1");
		OrderedProductInfo full = info("productid", "5", "productsku", "1",
				"serialno", "S-1", "xpdate", "10");
		// For the same product, SKU and serial, a slip with an expiry date updates a temporary
		// one, but not the other way round.
		assertTrue(full.isUpdateOf(temporary));
		assertFalse(temporary.isUpdateOf(full));
		// A later xpdate, 20 against 10, also counts as an update.
		assertTrue(info("productid", "5", "productsku", "1", "serialno", "S-1", "xpdate", "20")
				.isUpdateOf(full));
		// A different product id is never an update.
		assertFalse(info("productid", "6", "productsku", "1").isUpdateOf(temporary));
	}

	/**
	 * The update level is set as a custom attribute after the standard pairs are built.
	 */
	private static OrderedProductInfo level(String[] standard, String updateLevel) {
		OrderedProductInfo info = info(standard);
		info.setCustomAttribute("updatelevel", updateLevel);
		return info;
	}
}
