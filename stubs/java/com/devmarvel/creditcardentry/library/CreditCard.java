/*
 * Stand-in for the CreditCardEntry library's card value (com.devmarvel.creditcardentry), written
 * for this project because no registry serves it. Holds what the user typed into CreditCardForm;
 * the expiry "MM/YY" (or "MM/YYYY", "MMYY") is split into a month and a four-digit year. It does
 * not validate anything (ReportSuccessActivity validates with Stripe's Card).
 */
package com.devmarvel.creditcardentry.library;

public class CreditCard {

    private final String cardNumber;
    private final String expDate;
    private final String securityCode;

    CreditCard(String cardNumber, String expDate, String securityCode) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
    }

    /** The number without spaces or dashes; empty if none was entered. */
    public String getCardNumber() {
        return cardNumber;
    }

    /** The expiry as typed, e.g. "08/27"; empty if none was entered. */
    public String getExpDate() {
        return expDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /** The expiry month (1-12 when entered correctly), or 0 if the expiry can't be read. */
    public int getExpMonth() {
        String[] parts = splitExpDate();
        return parts == null ? 0 : parseNumber(parts[0]);
    }

    /** The four-digit expiry year (a two-digit year is taken as 20YY), or 0 if the expiry can't be read. */
    public int getExpYear() {
        String[] parts = splitExpDate();
        if (parts == null) {
            return 0;
        }
        int year = parseNumber(parts[1]);
        return (year > 0 && parts[1].length() <= 2) ? 2000 + year : year;
    }

    private String[] splitExpDate() {
        String value = expDate.replace(" ", "");
        int slash = value.indexOf('/');
        if (slash >= 0) {
            return new String[] {value.substring(0, slash), value.substring(slash + 1)};
        }
        if (value.length() == 4 || value.length() == 6) {
            return new String[] {value.substring(0, 2), value.substring(2)};
        }
        return null;
    }

    private static int parseNumber(String value) {
        try {
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
