package midetec.project.nostra;

import com.mobile.androidtracking2.ConstantValue;

/**
 * The database name and media folders of this package (the TRACKnFLEET set of ConstantValue).
 */
public class SwitchPackage
{
	public static final String dbNAME = ConstantValue.MY_DB_NAME;
	public static final String tempCameraPath = ConstantValue.TEMP_CAMERA_PATH;
	public static final String cameraPath = ConstantValue.CAMERA_PATH;
}
