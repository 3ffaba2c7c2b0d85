package midetec.project.nostra;

import java.util.Hashtable;

/**
 * The cars of one department, keyed by asset id.
 */
public class CarGroup
{
	public String Name;
	public Hashtable<String, Car> Children;
}
