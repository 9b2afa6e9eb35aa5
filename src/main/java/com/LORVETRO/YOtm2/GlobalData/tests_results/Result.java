/*
 * Holds one test's measurements and flags as a mutable bean, plus a display helper for the date
 * encoded in its file name. getFormattedDate first parses the leading 19 characters of fileName as
 * yyyyMMdd_HHmmss_SSS. If that fails, it slices the same characters by position and maps the month
 * through getStringMonth and mMonths. toString dumps every field for logging.
 */
package com.LORVETRO.YOtm2.GlobalData.tests_results;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Result {

	private final String TAG = "Result";

	private int id;

	private String version, fileName;

	private float scr, velocity, vscr, msc;

	private int yoScore;

	private int roiX, roiY;

	private boolean outOfRange, inFocus, qc;

	private float slope, whiteFull, whiteRoi, blackRoi;

	private boolean isUnableToTest;

	/**
	 * Starts false on each new instance until setUploadedToCloud changes it.
	 */
	private boolean isUploadedToCloud = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public float getScr() {
		return scr;
	}

	public void setScr(float scr) {
		this.scr = scr;
	}

	public float getVelocity() {
		return velocity;
	}

	public void setVelocity(float velocity) {
		this.velocity = velocity;
	}

	public float getVscr() {
		return vscr;
	}

	public void setVscr(float vscr) {
		this.vscr = vscr;
	}

	public float getMsc() {
		return msc;
	}

	public void setMsc(float msc) {
		this.msc = msc;
	}

	public int getYoScore() {
		return yoScore;
	}

	public void setYoScore(int yoScore) {
		this.yoScore = yoScore;
	}

	public int getRoiX() {
		return roiX;
	}

	public void setRoiX(int roiX) {
		this.roiX = roiX;
	}

	public int getRoiY() {
		return roiY;
	}

	public void setRoiY(int roiY) {
		this.roiY = roiY;
	}

	public boolean isOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange(boolean outOfRange) {
		this.outOfRange = outOfRange;
	}

	public boolean isInFocus() {
		return inFocus;
	}

	public void setInFocus(boolean inFocus) {
		this.inFocus = inFocus;
	}

	public boolean isQc() {
		return qc;
	}

	public void setQc(boolean qc) {
		this.qc = qc;
	}

	public float getSlope() {
		return slope;
	}

	public void setSlope(float slope) {
		this.slope = slope;
	}

	public float getWhiteFull() {
		return whiteFull;
	}

	public void setWhiteFull(float whiteFull) {
		this.whiteFull = whiteFull;
	}

	public float getWhiteRoi() {
		return whiteRoi;
	}

	public void setWhiteRoi(float whiteRoi) {
		this.whiteRoi = whiteRoi;
	}

	public float getBlackRoi() {
		return blackRoi;
	}

	public void setBlackRoi(float blackRoi) {
		this.blackRoi = blackRoi;
	}

	public boolean isUnableToTest() {
		return isUnableToTest;
	}

	public void setUnableToTest(boolean isUnableToTest) {
		this.isUnableToTest = isUnableToTest;
	}

	public void setUploadedToCloud(boolean isUploadedToCloud) {
		this.isUploadedToCloud = isUploadedToCloud;
	}

	public boolean getIsUploadedToCloud() {
		return isUploadedToCloud;
	}

	/**
	 * Converts the file name date from yyyyMMdd_HHmmss_SSS to d MMM yy
	 * 
	 * The file name should be in the format yyyyMMdd_HHmmss_SSS e.g.
	 * 20141001_125409_774.mp4
	 * 
	 * @return the date in format d MMM yy e.g. 1 Oct 14
	 */
	public String getFormattedDate() {

		// Kept as the source for the catch branch, which slices this value directly.
		String date = getFileName();

		try {
			String currentPattern = "yyyyMMdd_HHmmss_SSS";
			// Drops the extension, e.g. "20141001_125409_774.mp4" becomes "20141001_125409_774",
			// which the default-locale output pattern then renders as "1 Oct 14". A name shorter
			// than 19 characters throws here and lands in the catch.
			String currentDate = getFileName().substring(0, 19);

			SimpleDateFormat simpleCurrentSdf = new SimpleDateFormat(currentPattern);
			Date d = simpleCurrentSdf.parse(currentDate);

			String newPattern = "d MMM yy";
			SimpleDateFormat simpleNewSdf = new SimpleDateFormat(newPattern);

			return simpleNewSdf.format(d);
		} catch (Exception e) {
			FBLog.e(TAG, "could not convert date pattern: " + getFileName() + " (yyyyMMdd_HHmmss_SSS)-> d MMM yy");

			// take the filename e.g. "20140906_102138_534.mp4"
			String name = date;
			// The position-based fallback needs at least 8 leading digits.
			// "20140906_102138_534.mp4" gives year "14", month "09" and day "06", producing "06
			// Sep 14 ", with a zero-padded day and a trailing space, unlike the parsed path.
			String year = name.substring(2, 4);
			String month = name.substring(4, 6);
			String day = name.substring(6, 8);

			date = day + " " + getStringMonth(month) + " " + year + " ";

			return date;
		}
	}

	/**
	 * Index 0 is January; getStringMonth subtracts one from the two-digit month to index it.
	 */
	private String[] mMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * 
	 * @param month
	 *            as string from (01 - 12)
	 * @return the month as a three letters string (Jan,Feb...Dec)
	 */
	private String getStringMonth(String month) {
		// Integer.valueOf accepts the leading zero, so "09" gives 9 and mMonths[8] is "Sep". A
		// non-numeric month or one outside 01 to 12 throws, and because this runs inside the catch
		// block of getFormattedDate, that exception reaches its caller.
		int m = Integer.valueOf(month);
		return mMonths[m - 1];
	}

	@Override
	public String toString() {
		// Lists every field, including the upload flag, in declaration order.
		return "Result{" + "id=" + id + ", version='" + version + '\'' + ", fileName='" + fileName + '\'' + ", scr="
				+ scr + ", velocity=" + velocity + ", vscr=" + vscr + ", msc=" + msc + ", yoScore=" + yoScore
				+ ", roiX=" + roiX + ", roiY=" + roiY + ", outOfRange=" + outOfRange + ", inFocus=" + inFocus + ", qc="
				+ qc + ", slope=" + slope + ", whiteFull=" + whiteFull + ", whiteRoi=" + whiteRoi + ", blackRoi="
				+ blackRoi + ", isUnableToTest=" + isUnableToTest + ", isUploadedToCloud=" + isUploadedToCloud + '}';
	}
}
