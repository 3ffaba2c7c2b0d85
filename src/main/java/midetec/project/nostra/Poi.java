package midetec.project.nostra;

/**
 * A point of interest shown in the map callout and added with AddPoiAct.
 */
public class Poi
{
	public String pathPic;
	public String poiId;
	public String name;
	public String lat;
	public String lon;
	public String prov;
	public String amp;
	public String tam;
	public String location;
	public String ref;
	public String rad;
	public String descr;
}
