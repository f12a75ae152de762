package melnevex.lib.settings;

/**
 * Payment choices offered at checkout.
 */
public class PaymentSettings {

    /**
     * One payment channel as listed to the user.
     */
    public static class PaymentChannel {
        private final int type;
        private final String name;
        private final String imageUrl;
        private final String code;

        public PaymentChannel(int type, String name, String imageUrl, String code) {
            this.type = type;
            this.name = name;
            this.imageUrl = imageUrl;
            this.code = code;
        }
    }
}
