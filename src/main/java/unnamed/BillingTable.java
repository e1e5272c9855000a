/*
 * Loads per-country billing records from a bundled binary resource when the object is built, then
 * answers lookups keyed by the country key string. The loader reads a signed short record count,
 * then a fixed sequence of ints, shorts and length-prefixed UTF strings for each record. Each
 * record ends with a short count of key/value string pairs. Every getter scans the whole array, so
 * the last matching record wins; when nothing matches, the getter returns a default value (null,
 * -1 or "").
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class BillingTable 
{

	/**
	 * One entry per record, in file order. Stays null if loading fails before the array is
	 * created; if reading stops partway, later slots stay null.
	 */
	public BillingEntry countrydata[];
	/**
	 * Record count read from the header; once the array is created it equals countrydata.length.
	 */
	public int countrycount;
	/**
	 * Refers to the extras table of the most recently read record; each record gets its own new
	 * table.
	 */
	public Hashtable extrastable;
	/**
	 * Overwritten by every record, so after loading it holds the currency field of the last
	 * record.
	 */
	public String curr;
	/**
	 * Loading runs synchronously here, so the getters can be called as soon as construction
	 * returns.
	 */
	public BillingTable()
	{
        loadBillingData();
	}

    
    
    /**
     * Reads the whole stream in one pass, and any exception ends it. For example, a header count
     * of 2 gives a 2-slot array; if record 2 fails, slot 1 stays null and the stack trace is
     * printed.
     */
    private void loadBillingData()
    {
        try
        {
            DataInputStream reader = null;
            try
            {
            	String filename ="/demowrapper/billing.dat";
                // The leading slash makes the resource path absolute, so it does not depend on
                // this class's package.
                reader = new DataInputStream(this.getClass().getResourceAsStream(filename));
            }
            catch(Exception e)
            {
            	String str = "Exception while retrieving values from binary billing.dat:"+e;

            }
            // readShort is signed, so a negative count makes the array allocation throw, and the
            // outer catch handles it.
            int entries = reader.readShort();
            countrycount = entries; 
            countrydata = new BillingEntry[entries];
            String stlog = "Number of countries :"+entries;
            for (int i=0; i<entries; i++) 
            {  
                // The read order below has to match the file byte for byte; each readUTF consumes
                // a 2-byte length followed by modified UTF-8 bytes.
                int countryId = reader.readInt();
                String countryKey = reader.readUTF(); 
                
                String billingType = reader.readUTF();     
                String shortCode = reader.readUTF();     
                String pricePerSms = reader.readUTF();
                String keyword = reader.readUTF();
                String price = reader.readUTF();    
                String priceWithCurrency = reader.readUTF();    
                String currencyName= reader.readUTF();     
                short smsCount = reader.readShort();     
                String supportEmail = reader.readUTF();         
                String supportPhone = reader.readUTF();              
                curr = reader.readUTF();
                String dialPrefix = reader.readUTF();              
                String operatorName = reader.readUTF();              
                String featuresUts = reader.readUTF();
                String additionalInfo = reader.readUTF();
                
                // A count of 0 leaves the record with an empty table.
                short extraTableSize = reader.readShort();
                extrastable = new Hashtable();
                for(int j=0; j<extraTableSize; j++) {
                    String extraKey = reader.readUTF(); 
                    String extraValue = reader.readUTF(); 

                    // If a key appears twice, Hashtable.put keeps the later value.
                    extrastable.put(extraKey,extraValue);
                }
                                    
                // The argument order differs from the read order (currencyName comes before
                // keyword), so it follows the BillingEntry constructor, not the file layout.
                countrydata[i] = new BillingEntry(countryId, countryKey, 
                                                  billingType, shortCode,
                                                  pricePerSms,
                                                  currencyName, keyword,
                                                  price,priceWithCurrency, 
                                                  smsCount, 
                                                  supportEmail, supportPhone ,
                                                  extrastable,
                                                  curr,
                                                  dialPrefix, operatorName,
                                                  featuresUts,additionalInfo);
            }
            // Reached only when every record has been read; an exception skips the close.
            reader.close(); 

        }
        catch(Exception e) {
            e.printStackTrace(); 
        }
    }   
    /**
     * Rebuilt on each successful call to getBillingCountries and null until then.
     */
    public  String[] COUNTRY= null;
	/**
	 * Returns country keys in file order; with no data it returns whatever COUNTRY already held,
	 * null at first. Three records give a 3-element array.
	 */
	public final String [] getBillingCountries()
	{
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				// Sized by countrycount, which equals countrydata.length once loading has
				// allocated the array.
				COUNTRY= new String[countrycount];
				for(int i=0;i<countrydata.length;i++){
					COUNTRY[i]=countrydata[i].countryKey;

				}
			}
		}
		catch(Exception e){
			String s1 = "Exception : getBillingCountries():"+e;

		}
		return COUNTRY;
	}
	
	
	/**
	 * Linear scan with no early exit; duplicate keys resolve to the last match. A null argument
	 * matches nothing because equals(null) is false, so the result is null.
	 */
	public final String getPrice(String selectedCountry)
	{
		String price = null;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						price = countrydata[i].price;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getPrice ("+ selectedCountry +"):"+e;

		}
		return price;
	}
	/**
	 * Same scan as getPrice, but it reads the price field that carries the currency.
	 */
	public final String getPriceWithCurrency(String selectedCountry)
	{
		String pricewithcurr = null;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						pricewithcurr = countrydata[i].priceWithCurrency;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getPriceWithCurrency ("+ selectedCountry +"):"+e;

		}
		return pricewithcurr;
	}
	/**
	 * Same scan; returns null when no key matches.
	 */
	public final String getPricePerSMS(String selectedCountry)
	{
		String pricepersms = null;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						pricepersms = countrydata[i].pricePerSms;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getgetPricePerSMS ("+ selectedCountry +"):"+e;

		}
		return pricepersms;
	}
	/**
	 * Same scan; returns null when no key matches.
	 */
	public final String getSMSShortCode(String selectedCountry)
	{
		String shortcode = null;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						shortcode = countrydata[i].shortCode;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getSMSShortCode ("+ selectedCountry +"):"+e;

		}
		return shortcode;
	}
	/**
	 * The local curr hides the field of the same name, so this returns the matched record's
	 * currencyName, not the last-loaded currency.
	 */
	public final String getCurrencyName(String selectedCountry)
	{
		String curr = null;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						curr = countrydata[i].currencyName;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getCurrencyName ("+ selectedCountry +"):"+e;
		}
		return curr;
	}
	/**
	 * -1 marks "not found"; smsCount is widened from short.
	 */
	public final int getNumOfSMS(String selectedCountry)
	{
		int num = -1;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						num = countrydata[i].smsCount;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getNumOfSMS ("+ selectedCountry +"):"+e;
		}
		return num;
	}
	/**
	 * -1 marks "not found", as in getNumOfSMS.
	 */
	public final int getCountryId(String selectedCountry)
	{
		int id = -1;
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						id = countrydata[i].countryId;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getCountryId ("+ selectedCountry +"):"+e;
		}
		return id;
	}
	/**
	 * The default is the empty string rather than null, so callers see "" for an unknown country.
	 */
	public final String getKeyword(String selectedCountry)
	{
		String keyword = "";
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						keyword = countrydata[i].keyword;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getKeyword ("+ selectedCountry +"):"+e;
		}
		return keyword;
	}
	/**
	 * Returns "" when no key matches.
	 */
	public final String getCustomerSupportEmail(String selectedCountry)
	{
		String custemail ="";
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						custemail = countrydata[i].supportEmail;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getCustomerSupportEmail ("+ selectedCountry +"):"+e;
		}
		return custemail;
	}
	/**
	 * Returns "" when no key matches.
	 */
	public final String getCustomerSupportPhone(String selectedCountry)
	{
		String custphone ="";
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						custphone = countrydata[i].supportPhone;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getCustomerSupportPhone ("+ selectedCountry +"):"+e;
		}
		return custphone;
	}	
	/**
	 * Returns "" when no key matches.
	 */
	public final String getBillingType(String selectedCountry)
	{
		String type ="";
		try{
			if(countrydata!=null&&countrydata.length>0)
			{				
				for(int i=0;i<countrydata.length;i++){
					String key = countrydata[i].countryKey;
					if(key.equals(selectedCountry))
					{
						type = countrydata[i].billingType;
					}
				}
			}
		}
		catch(Exception e){
			String errorLog = "Exception: getBillingType ("+ selectedCountry +"):"+e;
		}
		return type;
	}
}
