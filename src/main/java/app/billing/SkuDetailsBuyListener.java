package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import e.a.a.a.d_2;
import e.a.a.a.f_2;
import e.a.a.a.g_2;
import e.a.a.a.k_2;
import e.a.a.a.r;
import e.f.b.b.h.k.a;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsBuyListener implements k_2 {
    public final WeakReference<Activity> activityRef;
    public final BillingManager owner;
    public final String sku;

    public SkuDetailsBuyListener(BillingManager billingManager, String str, WeakReference<Activity> weakReference) {
        this.owner = billingManager;
        this.sku = str;
        this.activityRef = weakReference;
    }

    @Override // e.a.a.a.k_2
    public void a(g_2 result, List<SkuDetails> list) {
        if (result.a != 0 || list == null) {
            return;
        }
        Iterator<SkuDetails> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                SkuDetails next = it.next();
                String skuId = next.a();
                next.b.optString("price");
                if (this.sku.equals(skuId)) {
                    ArrayList<SkuDetails> arrayList = new ArrayList<>();
                    arrayList.add(next);
                    if (arrayList.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i) == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    if (arrayList.size() > 1) {
                        SkuDetails first = arrayList.get(0);
                        String firstType = first.b();
                        for (int i = 0; i < arrayList.size(); i++) {
                            SkuDetails other = arrayList.get(i);
                            if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                    && !firstType.equals(other.b())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackage = first.c();
                        for (int i = 0; i < arrayList.size(); i++) {
                            SkuDetails other = arrayList.get(i);
                            if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                    && !firstPackage.equals(other.c())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }
                    f_2 params = new f_2();
                    params.a = !arrayList.get(0).c().isEmpty();
                    params.b = null;
                    params.d = null;
                    params.c = null;
                    params.e = 0;
                    params.f = arrayList;
                    params.g = false;
                    d_2 client = (d_2) this.owner.billingClient;
                    Activity activity = this.activityRef.get();
                    if (client.a()) {
                        ArrayList arrayList2 = new ArrayList();
                        arrayList2.addAll(params.f);
                        SkuDetails skuDetails = (SkuDetails) arrayList2.get(0);
                        String skuType = skuDetails.b();
                        if (skuType.equals("subs") && !client.h) {
                            a.f("BillingClient", "Current client doesn't support subscriptions.");
                            client.e(r.o);
                            return;
                        }
                        boolean hasExtraParams = false;
                        if (params.g || params.b != null || params.d != null || params.e != 0 || params.a) {
                            hasExtraParams = true;
                        }
                        if (hasExtraParams && !client.j) {
                            a.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                            client.e(r.g);
                            return;
                        } else if (arrayList2.size() > 1 && !client.o) {
                            a.f("BillingClient", "Current client doesn't support multi-item purchases.");
                            client.e(r.p);
                            return;
                        } else {
                            String str = "";
                            for (int i = 0; i < arrayList2.size(); i++) {
                                str = String.valueOf(str).concat(String.valueOf(arrayList2.get(i)));
                                if (i < arrayList2.size() - 1) {
                                    str = String.valueOf(str).concat(", ");
                                }
                            }
                            a.e("BillingClient", e.a.b.a.a.s(new StringBuilder(String.valueOf(str).length() + 41 + skuType.length()), "Constructing buy intent for ", str, ", item type: ", skuType));
                            Future future;
                            if (client.j) {
                                boolean hasBuyIntentV9 = client.k;
                                boolean pendingPurchasesEnabled = client.p;
                                String libraryVersion = client.b;
                                Bundle extras = new Bundle();
                                extras.putString("playBillingLibraryVersion", libraryVersion);
                                int prorationMode = params.e;
                                if (prorationMode != 0) {
                                    extras.putInt("prorationMode", prorationMode);
                                }
                                if (!TextUtils.isEmpty(params.b)) {
                                    extras.putString("accountId", params.b);
                                }
                                if (!TextUtils.isEmpty(params.d)) {
                                    extras.putString("obfuscatedProfileId", params.d);
                                }
                                if (params.g) {
                                    extras.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                }
                                if (!TextUtils.isEmpty(params.c)) {
                                    extras.putString("oldSkuPurchaseToken", params.c);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("paymentsPurchaseParams", null);
                                }
                                if (hasBuyIntentV9 && pendingPurchasesEnabled) {
                                    extras.putBoolean("enablePendingPurchases", true);
                                }
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> offerIds = new ArrayList<>();
                                ArrayList<Integer> offerTypes = new ArrayList<>();
                                ArrayList<String> serializedDocids = new ArrayList<>();
                                int count = arrayList2.size();
                                boolean hasOfferIdToken = false;
                                boolean hasOfferId = false;
                                boolean hasOfferType = false;
                                boolean hasSerializedDocid = false;
                                for (int i = 0; i < count; i++) {
                                    SkuDetails item = (SkuDetails) arrayList2.get(i);
                                    if (!item.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(item.b.optString("skuDetailsToken"));
                                    }
                                    String originalJson = item.a;
                                    String offerIdToken = "";
                                    try {
                                        offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                                    } catch (JSONException ignored) {
                                    }
                                    String offerId = item.b.optString("offer_id");
                                    int offerType = item.b.optInt("offer_type");
                                    String serializedDocid = item.b.optString("serializedDocid");
                                    offerIdTokens.add(offerIdToken);
                                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                    offerIds.add(offerId);
                                    hasOfferId |= !TextUtils.isEmpty(offerId);
                                    offerTypes.add(Integer.valueOf(offerType));
                                    hasOfferType |= offerType != 0;
                                    hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                    serializedDocids.add(serializedDocid);
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (hasOfferIdToken) {
                                    if (!client.m) {
                                        client.e(r.h);
                                        return;
                                    }
                                    extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                }
                                if (hasOfferId) {
                                    extras.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                }
                                if (hasOfferType) {
                                    extras.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                }
                                if (hasSerializedDocid) {
                                    extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                }
                                boolean hasSkuPackageName;
                                if (!TextUtils.isEmpty(skuDetails.c())) {
                                    extras.putString("skuPackageName", skuDetails.c());
                                    hasSkuPackageName = true;
                                } else {
                                    hasSkuPackageName = false;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extras.putString("accountName", null);
                                }
                                if (arrayList2.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(arrayList2.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(arrayList2.size() - 1);
                                    for (int i = 1; i < arrayList2.size(); i++) {
                                        additionalSkus.add(((SkuDetails) arrayList2.get(i)).a());
                                        additionalSkuTypes.add(((SkuDetails) arrayList2.get(i)).b());
                                    }
                                    extras.putStringArrayList("additionalSkus", additionalSkus);
                                    extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                                if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                    extras.putString("proxyPackage", proxyPackage);
                                    try {
                                        extras.putString("proxyPackageVersion",
                                                client.e_4.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException ignored) {
                                        extras.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                int apiVersion;
                                if (client.n && hasSkuPackageName) {
                                    apiVersion = 15;
                                } else if (client.k) {
                                    apiVersion = 9;
                                } else {
                                    apiVersion = params.g ? 7 : 6;
                                }
                                future = client.g(new e.a.a.a.d0(client, apiVersion, skuDetails, skuType, params, extras), 5000L, null, client.c);
                            } else {
                                future = client.g(new e.a.a.a.x(client, skuDetails, skuType), 5000L, null, client.c);
                            }
                            try {
                                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = a.a(bundle, "BillingClient");
                                a.d(bundle, "BillingClient");
                                if (responseCode != 0) {
                                    StringBuilder sb = new StringBuilder(52);
                                    sb.append("Unable to buy item, Error response code: ");
                                    sb.append(responseCode);
                                    a.f("BillingClient", sb.toString());
                                    g_2 errorResult = new g_2();
                                    errorResult.a = responseCode;
                                    client.e(errorResult);
                                    return;
                                }
                                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(intent);
                                return;
                            } catch (TimeoutException | CancellationException unused) {
                                StringBuilder sb2 = new StringBuilder(String.valueOf(str).length() + 68);
                                sb2.append("Time out while launching billing flow: ; for sku: ");
                                sb2.append(str);
                                sb2.append("; try to reconnect");
                                a.f("BillingClient", sb2.toString());
                                client.e(r.n);
                                return;
                            } catch (Exception unused2) {
                                StringBuilder sb3 = new StringBuilder(String.valueOf(str).length() + 69);
                                sb3.append("Exception while launching billing flow: ; for sku: ");
                                sb3.append(str);
                                sb3.append("; try to reconnect");
                                a.f("BillingClient", sb3.toString());
                                client.e(r.m);
                                return;
                            }
                        }
                    } else {
                        client.e(r.m);
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }
}
