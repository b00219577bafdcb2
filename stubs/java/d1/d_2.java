// Stand-in for the consent SDK's request parameters (no consent SDK here): keeps the under-age tag.
package d1;

public final class d_2 {
    final boolean tagForUnderAgeOfConsent;

    private d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    // Stand-in for the request parameters builder.
    public static final class a_2 {
        private boolean tagForUnderAgeOfConsent;

        public a_2() {
        }

        public a_2 b(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
