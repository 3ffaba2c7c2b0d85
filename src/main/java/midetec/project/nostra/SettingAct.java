package midetec.project.nostra;

import android.app.Activity;

// SKELETON: to be completed
public class SettingAct extends Activity
{
}
