/*
 * Holds one country's billing details as public fields that the constructor sets once; nothing
 * here reads, checks or changes them afterwards.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Billing details of one country, as read from billing.dat.
 */
public final class BillingEntry
{
    public int countryId;
    public String countryKey;
    public String billingType;
    public String shortCode;
    public String pricePerSms;
    public String currencyName;
    public String keyword;
    public String price;
    public String priceWithCurrency;
    /**
     * Held as a short, so a count above 32767 cannot be stored.
     */
    public short smsCount;
    public String supportEmail;
    public String supportPhone;

    /**
     * Stores its arguments in the matching public fields without null or range checks, so any
     * string field may end up null.
     */
    public BillingEntry(int countryId, String countryKey,
                        String billingType, String shortCode,
                        String pricePerSms,
                        String currencyName, String keyword,
                        String price, String priceWithCurrency,
                        short smsCount,
                        String supportEmail, String supportPhone,
                        Hashtable extras,
                        String currency,
                        String dialPrefix, String operatorName,
                        String featuresUts, String additionalInfo)
    {
        this.countryId = countryId;
        this.countryKey = countryKey;
        this.billingType = billingType;
        this.shortCode = shortCode;
        this.pricePerSms = pricePerSms;
        this.currencyName = currencyName;
        this.keyword = keyword;
        this.price = price;
        this.priceWithCurrency = priceWithCurrency;
        this.smsCount = smsCount;
        this.supportEmail = supportEmail;
        this.supportPhone = supportPhone;
    }
}
