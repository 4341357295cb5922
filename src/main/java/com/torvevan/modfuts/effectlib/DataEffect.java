/*
 * Holds two or three string parameters for an effect. A null array or any other count leaves all
 * three fields null and skips setEnabled(true).
 */
package com.torvevan.modfuts.effectlib;

public class DataEffect extends ToggleHolder {
    private String primary = null;
    private String secondary = null;
    private String tertiary = null;

    /**
     * Fixed value that this class never changes.
     */
    private String dataDirectory = "mvc.data"; //$NON-NLS-1$


	public DataEffect(String[] params) {
		super(params);
		
		if (null == params)
		{
			return;
		}
		
		if ( (params.length != 2) && (params.length != 3) )
		{
			return;
		}
		
		this.primary = params[0];
		this.secondary = params[1];
		
		if (params.length == 3)
		{
			this.tertiary = params[2];			
		}		
		
		this.setEnabled(true);
	}
	
	public String getPrimary()
	{
		return this.primary;
	}

	public String getSecondary()
	{
		return this.secondary;
	}
	
	public String getTertiary()
	{
		return this.tertiary;
	}
	
	public String getDataDirectory()
	{
		return this.dataDirectory;
	}
}
