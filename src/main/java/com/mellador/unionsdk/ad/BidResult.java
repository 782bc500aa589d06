package com.mellador.unionsdk.ad;

/**
 * How a real-time bid of a platform ended: the price that settled the auction and the network
 * that set it.
 */
public class BidResult {
    public static final int WIN = 1, LOSE = 2, FAIL = 3, TIMEOUT = 4;

    public final int status;
    public final int price;
    public final String adn;

    private BidResult(int status, int price, String adn) {
        this.status = status;
        this.price = price;
        this.adn = adn;
    }

    public static BidResult win(int price, String adn) {
        return new BidResult(WIN, price, adn);
    }

    public static BidResult lose(int price, String adn) {
        return new BidResult(LOSE, price, adn);
    }

    public static BidResult fail(int price, String adn) {
        return new BidResult(FAIL, price, adn);
    }

    public static BidResult timeout(int price, String adn) {
        return new BidResult(TIMEOUT, price, adn);
    }
}
