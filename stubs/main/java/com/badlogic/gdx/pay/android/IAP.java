// Stand-in for gdx-pay's Android store backend (Google Play billing), which no registry serves.
// See README. PurchaseSystem finds it by reflection and calls setup(). It answers like a store
// the player never paid: install succeeds, a restore finds nothing and a purchase is cancelled.
// Only a test's own call to setPaid marks an identifier paid. Answers come after the call has
// returned, on the game's thread, as a store's do.
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IAP implements PurchaseManager {
    private static final Set<String> paid = new HashSet<String>();

    private PurchaseObserver observer;

    public static void setup() {
        PurchaseSystem.setManager(new IAP());
    }

    /** For tests only: marks an identifier as paid for, or takes that back. */
    public static synchronized void setPaid(String identifier, boolean isPaid) {
        if (isPaid) {
            paid.add(identifier);
        } else {
            paid.remove(identifier);
        }
    }

    private static synchronized boolean isPaid(String identifier) {
        return paid.contains(identifier);
    }

    private static Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
        transaction.setPurchaseTime(new Date());
        return transaction;
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(final PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                observer.handleInstall();
            }
        });
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(final String identifier) {
        final PurchaseObserver observer = this.observer;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isPaid(identifier)) {
                    observer.handlePurchase(transaction(identifier));
                } else {
                    observer.handlePurchaseCanceled();
                }
            }
        });
    }

    @Override
    public void purchaseRestore() {
        final PurchaseObserver observer = this.observer;
        final List<Transaction> owned = new ArrayList<Transaction>();
        synchronized (IAP.class) {
            for (String identifier : paid) {
                owned.add(transaction(identifier));
            }
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                observer.handleRestore(owned.toArray(new Transaction[0]));
            }
        });
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
