/*
 * Holds the server endpoint URLs as public static strings, grouped into the mobile service, the
 * customer service and the picture pages on one host. The fields are not final, so an assignment
 * anywhere changes the URL for every later reader. The picture URLs are format templates whose %s
 * slots must be filled, for example with String.format, before a request uses them.
 */
package midetec.project.nostra.Service;

public class UrlService {

	public static String Language = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/language";
	
	/**
	 * The query string is part of the constant, so nothing should append a second "?" to it.
	 */
	public static String SystemConfig = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/systemconfig?dtype=d";
	
	/* user */
	public static String login = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/login";
	public static String thumbnailMal = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/thumbnail";

	/* customer */
	public static String findnearsurveyor = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/findnearsurveyor";
	/**
	 * Customer endpoints share one base path and differ only in the last segment.
	 */
	public static String checkcustomername = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/checkcustomername";
	public static String addsurveyor = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/addsurveyor";
	public static String customer = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/customer";
	public static String PoiReject = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/rejects";
	public static String addCustomer = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/addcustomer";
	public static String editCustomer = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/editcustomer";
	public static String mobileReceived = "https://www.survey-host.example/bms/Services/CustomerService.svc/rest/mobrecieve";
	
	/* upload Image*/
	public static String uploadPhoto = "https://www.survey-host.example/bms/Services/UploadSurveyPicture.aspx?token=%s";
	/**
	 * Takes two arguments in order, token then picture name, e.g. String.format(downloadPhoto,
	 * token, name).
	 */
	public static String downloadPhoto = "https://www.survey-host.example/bms/Services/DownloadSurveyPicture.aspx?token=%s&picname=%s";
	
	public static String updateService = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/updapk";
	public static String shareThumb = "https://www.survey-host.example/bms/Services/MobileService.svc/rest/sharethumb";
}
