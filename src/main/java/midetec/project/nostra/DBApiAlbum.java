package midetec.project.nostra;

import android.content.Context;

// SKELETON: to be completed
public class DBApiAlbum
{
	public DBApiAlbum(Context ctx)
	{
	}

	public DBApiAlbum openRead()
	{
		return this;
	}

	public DBApiAlbum openWrite()
	{
		return this;
	}

	public void close()
	{
	}

	public boolean checkExist(String name)
	{
		return false;
	}
}
