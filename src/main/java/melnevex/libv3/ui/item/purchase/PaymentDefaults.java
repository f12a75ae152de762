/*
 * Holds static payment defaults: image URLs for some payment methods and a lazily built list of
 * local payment channels. All fields are public and mutable, so any code can replace them.
 */
package melnevex.libv3.ui.item.purchase;

import java.util.ArrayList;

import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

/**
 * Pre-defined values of payment data.
 */
public class PaymentDefaults
{
	public static String freeImageUrl = "http://cdn.example/Payment/th/free.png";
	public static String paysbuyImageUrl = "http://cdn.example/Payment/th/paysbuy.gif";
	public static String googlePlayLogoUrl
			= "http://images.example/imagelibrary/google-play-logo.png";

	public static ArrayList<OthersLocalPaymentChannelInfo> localPaymentChannels = null;

	/**
	 * Builds the list only while the shared field is null, and later calls return that same list
	 * object, including changes made through the public field. A build adds two channels in order,
	 * codes CC then CS, each with a code, image URL and name.
	 */
	private static ArrayList<OthersLocalPaymentChannelInfo> loadLocalPaymentChannels()
	{
		if (localPaymentChannels == null)
		{
			localPaymentChannels = new ArrayList<>();
			OthersLocalPaymentChannelInfo creditCardPayment
					= new OthersLocalPaymentChannelInfo();
			creditCardPayment.setCode("CC");
			creditCardPayment.setImageUrl(
					"http://cdn.example/Payment/th/visa-master.png");
			creditCardPayment.setName("Credit Card");
			localPaymentChannels.add(creditCardPayment);

			OthersLocalPaymentChannelInfo counterServicePayment
					= new OthersLocalPaymentChannelInfo();
			counterServicePayment.setCode("CS");
			counterServicePayment.setImageUrl(
					"http://cdn.example/Payment/th/counter-service.png");
			counterServicePayment.setName("Counter Service");
			localPaymentChannels.add(counterServicePayment);
		}
		return localPaymentChannels;
	}
}
