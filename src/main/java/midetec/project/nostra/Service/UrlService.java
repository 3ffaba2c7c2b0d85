package midetec.project.nostra.Service;

public class UrlService {

	public static String Language = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/language";
	
	public static String SystemConfig = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/systemconfig?dtype=d";
	
	/* user */
	public static String login = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/login";
	public static String thumbnailMal = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/thumbnail";

	/* customer */
	public static String findnearsurveyor = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/findnearsurveyor";
	public static String checkcustomername = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/checkcustomername";
	public static String addsurveyor = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/addsurveyor";
	public static String customer = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/customer";
	public static String PoiReject = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/rejects";
	public static String addCustomer = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/addcustomer";
	public static String editCustomer = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/editcustomer";
	public static String mobileReceived = "http://www.survey-host.example/bms/Services/CustomerService.svc/rest/mobrecieve";
	
	/* upload Image*/
	public static String uploadPhoto = "http://www.survey-host.example/bms/Services/UploadSurveyPicture.aspx?token=%s";
	public static String downloadPhoto = "http://www.survey-host.example/bms/Services/DownloadSurveyPicture.aspx?token=%s&picname=%s";
	
	public static String updateService = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/updapk";
	public static String shareThumb = "http://www.survey-host.example/bms/Services/MobileService.svc/rest/sharethumb";
}
