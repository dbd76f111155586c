/*
 * Stateless static helpers. Two regex checks for phone numbers and e-mail addresses, a dp-to-pixel
 * conversion, and getActivityList, which folds a shop's raw activity beans into at most four
 * display entries, one per kind, in a fixed order.
 */
package com.bralemex.canteen.canteenuser.view;

import android.content.Context;
import android.text.TextUtils;

import com.bralemex.canteen.canteenuser.bean.SearchResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers: phone and e-mail checks, dp to px, and the merging of a shop's activities.
 */
public class Tools {

    // Mainland mobile numbers: 11 digits, "1" then 3-9.
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private Tools() {
    }

    public static boolean isMobilePhoneNumberValid(String phone) {
        // A null phone gives false rather than an exception; matches() requires the whole string
        // to fit the pattern.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 1.5 gives
        // 15.0 + 0.5, so 15; 3 dp at 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Merges a shop's activities into one entry per kind (1 满减, 2 包邮, 3 新客满减, 4 赠送), in
     * that order. Each entry's name is the offers of its kind, worded as the shop list words them:
     * several offers are joined with "; ", and for kind 2 only the last one counts. Other kinds
     * are left out.
     */
    public static List<SearchResultBean.DataBean.ActiveBean> getActivityList(List<SearchResultBean.DataBean.ActiveBean> active) {
        // One slot per kind at index id - 1; a slot left empty means no offer of that kind was
        // seen, and the build loop below skips it.
        String[] names = {"", "", "", ""};
        // active must be non-null; an empty list gives an empty result.
        for (int i = 0; i < active.size(); i++) {
            SearchResultBean.DataBean.ActiveBean bean = active.get(i);
            String more = bean.getMfun_more();
            String less = bean.getMfun_less();
            switch (bean.getId()) {
                case 1:
                    // Only the first kind-1 offer gets the bare 满 prefix; each later one is
                    // appended after "; ". Example: offers (100, 20) then (200, 50) give "满100减20;
                    // 满200减50".
                    names[0] = TextUtils.isEmpty(names[0]) ? "满" + more + "减" + less
                            : names[0] + "; 满" + more + "减" + less;
                    break;
                case 2:
                    // The slot is overwritten, not joined, so the last kind-2 offer in list order
                    // wins; mfun_less is not used for this kind.
                    names[1] = "满" + more + "元,包邮";
                    break;
                case 3:
                    // The 新客 prefix appears only on the first kind-3 offer; later ones are
                    // appended as "; 满…立减…".
                    names[2] = TextUtils.isEmpty(names[2]) ? "新客满" + more + "立减" + less
                            : names[2] + "; 满" + more + "立减" + less;
                    break;
                case 4:
                    names[3] = TextUtils.isEmpty(names[3]) ? "满" + more + "元,赠送" + less
                            : names[3] + "; 满" + more + "元,赠送" + less;
                    break;
            }
        }
        List<SearchResultBean.DataBean.ActiveBean> result = new ArrayList<>();
        // Walking ids 1 to 4 fixes the output order whatever the input order; the new beans carry
        // only id and acty_name, and their other fields keep their defaults.
        for (int id = 1; id <= 4; id++) {
            if (!TextUtils.isEmpty(names[id - 1])) {
                SearchResultBean.DataBean.ActiveBean bean = new SearchResultBean.DataBean.ActiveBean();
                bean.setId(id);
                bean.setActy_name(names[id - 1]);
                result.add(bean);
            }
        }
        return result;
    }
}
