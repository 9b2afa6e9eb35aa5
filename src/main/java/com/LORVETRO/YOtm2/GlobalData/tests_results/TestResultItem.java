/*
 * Holds one test result in display form, mostly as strings, and formats its recording time from
 * the file name. The full constructor copies every value, classifies the score into the static
 * TestResultType, reads the activity's locale and then builds timeStamp. The two-argument
 * constructor stamps the current time instead. setUploadedToCloud rewrites the matching Result
 * entry in Tests.xml under GVC.infoPath, and it mirrors the flag on this object only after the
 * file is saved.
 */
package com.LORVETRO.YOtm2.GlobalData.tests_results;

import android.app.Activity;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestResultItem {

	private static final String TAG = "TestResultItem";
	private GlobalVarClass GVC = GlobalVarClass.getInstance();
	public String FileName, txtFileName;
	public String FullPath;
	public String SCR;
	public String Velocity;
	public String VSCR;
	public String MSC;
	public String ROI_X;
	public String ROI_Y;
	public String QC;
	public Integer yoScore;
	public boolean isUploadedToCloud;
	public String VERSION;
	public String SSID;
	public String R_sqr;
	public String SLOPE;
	public String whiteFull;
	public String whiteROI;
	public String blackROI;
	public boolean isOutOfRange;
	public boolean isFocused;
	public boolean isFragUnabledToTest;
	public String timeStamp;
	/**
	 * Static, so it is shared by all instances and reflects the last constructed item whose
	 * yoScore was non-null; it is -1 until then.
	 */
	public static int TestResultType = -1;

	private String mLocale;

	public TestResultItem(Activity activity, String fileName, String full_path, String SCR, String Velocity, String VSCR,
						  String mean_seg_len, String ROI_X, String ROI_Y, String QC, Integer YoscoreMath, boolean isUploadedToCloud,
						  String VERSION, String SSID, String R_sqr, String SLOPE, String whiteFull, String whiteROI, String blackROI,
						  boolean isOutOfRange, boolean isFocused, boolean isFragUnabledToTest) {

		this.FileName = fileName;

		// Replaces every ".mp4" occurrence, e.g. "20190801_154248_934.mp4" becomes
		// "20190801_154248_934.txt"; a name without it is copied unchanged.
		this.txtFileName = fileName.replace(".mp4", ".txt");
		this.FullPath = full_path;
		this.SCR = SCR;
		this.Velocity = Velocity;
		this.VSCR = VSCR;

		this.MSC = mean_seg_len;
		this.ROI_X = ROI_X;
		this.ROI_Y = ROI_Y;
		this.QC = QC;
		this.yoScore = YoscoreMath;
		this.isUploadedToCloud = isUploadedToCloud;
		this.VERSION = VERSION;
		this.SSID = SSID;
		this.R_sqr = R_sqr;
		this.SLOPE = SLOPE;
		this.whiteFull = whiteFull;
		this.whiteROI = whiteROI;
		this.blackROI = blackROI;
		this.isOutOfRange = isOutOfRange;
		this.isFocused = isFocused;
		this.isFragUnabledToTest = isFragUnabledToTest;

		// Must run after yoScore is assigned, since it reads that field.
		setTestResultType();

		// mLocale has to be set before setTimeStamp, which builds its Locale from it.
		mLocale = activity.getResources().getConfiguration().locale.toString();

		setTimeStamp();

	}

	public TestResultItem(String mLocale, String fileName) {
		// yoScore is still null here, so this call leaves TestResultType unchanged.
		setTestResultType();
		this.mLocale = mLocale;
		FileName = fileName;
		setTimeStampDemo();
	}

	private void setTestResultType() {
		// A positive score maps to 0, and zero or a negative score maps to 1; null keeps the
		// previous value.
		if (yoScore != null) {
			if (yoScore > 0) {
				TestResultType = 0;
			} else {
				TestResultType = 1;
			}
		}
	}

	public void setTimeStamp() {
		try {
			Locale locale = Locale.forLanguageTag(mLocale);
			String currentPattern = "M/d/yy | HH:mm";
			SimpleDateFormat simpleCurrentSdf = new SimpleDateFormat(currentPattern, locale);

			// 20190801_154248_934

			String oldPattern = "yyyyMMdd_HHmmss_SSS";
			FBLog.d(TAG, "FileName: " + this.FileName);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(oldPattern, locale);
			// parse stops after the pattern and ignores trailing text, so
			// "20190801_154248_934.mp4" reads as 1 Aug 2019 15:42:48.934 and is shown as "8/1/19 |
			// 15:42". On a parse failure, timeStamp keeps its earlier value.
			Date parse = simpleDateFormat.parse(this.FileName);

			timeStamp = simpleCurrentSdf.format(parse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setTimeStampDemo() {
		Date today = new Date(System.currentTimeMillis());
		Locale locale = Locale.forLanguageTag(mLocale);
		String currentPattern = "M/d/yy | HH:mm";
		SimpleDateFormat simpleCurrentSdf = new SimpleDateFormat(currentPattern, locale);

		timeStamp = simpleCurrentSdf.format(today);
	}

	public long getTimeStamp() throws ParseException {
		// 20190801_154248_934
		String oldPattern = "yyyyMMdd_HHmmss_SSS";
		Locale locale = Locale.forLanguageTag(mLocale);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(oldPattern, locale);
		// Same parse as setTimeStamp, but it returns epoch milliseconds and lets ParseException
		// reach the caller.
		Date parse = simpleDateFormat.parse(this.FileName);
		return parse.getTime();
	}

	public boolean setUploadedToCloud(boolean isUploadedToCloud) {
		FBLog.d(TAG, "-> setUploadedToCloud(" + isUploadedToCloud + ")");

		try {
			Document dom;
			// The input stream is closed before the same file is written back below.
			try (FileInputStream in = new FileInputStream(GVC.infoPath + "/Tests.xml")) {
				dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}

			NodeList nodeList = dom.getElementsByTagName("Result");
			// A file with no Result elements reports false without writing anything.
			if (nodeList.getLength() == 0) {
				FBLog.e(TAG, "no test results found in xml");
				return false;
			}
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NodeList listNodes = node.getChildNodes();

				for (int j = 0; j < listNodes.getLength(); j++) {
					Node listNode = listNodes.item(j);
					// FileName must match exactly, extension included.
					if (listNode.getNodeName().equals("FileName") && listNode.getTextContent().equals(FileName)) {
						// test results found
						FBLog.d(TAG, "test result found");
						boolean overrode = false;
						// Searches only the siblings from the FileName node onward. If none of
						// them is uploaded_to_cloud, a new element is appended to the end of this
						// Result.
						for (int k = j; k < listNodes.getLength(); k++) {
							Node isUploaded = listNodes.item(k);
							if (isUploaded.getNodeName().equals("uploaded_to_cloud")) {
								FBLog.d(TAG, "overriding uploaded_to_cloud");
								isUploaded.setTextContent(isUploadedToCloud + "");
								overrode = true;
								break;
							}
						}

						if (!overrode) {
							FBLog.d(TAG, "creating new uploaded_to_cloud found");
							Element isUploadedNode = dom.createElement("uploaded_to_cloud");
							isUploadedNode.setTextContent(isUploadedToCloud + "");
							node.appendChild(isUploadedNode);
						}

						FBLog.d(TAG, "saving / overriding xml");
						Transformer tr = TransformerFactory.newInstance().newTransformer();
						// Serializes the whole document back over Tests.xml; the in-memory flag
						// changes only once this succeeds.
						tr.transform(new DOMSource(dom), new StreamResult(new File(GVC.infoPath + "/Tests.xml")));

						this.isUploadedToCloud = isUploadedToCloud;
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Any read, parse or write failure returns false and leaves isUploadedToCloud as it
			// was.
			FBLog.e(TAG, e.getMessage());
			return false;
		}

		FBLog.e(TAG, "test result not found");
		return false;
	}
}
