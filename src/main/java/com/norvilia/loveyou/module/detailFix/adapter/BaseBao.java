/*
 * Abstract GsonBean subclass that requires every subclass to supply a sign() string.
 */
package com.norvilia.loveyou.module.detailFix.adapter;

import com.norvilia.loveyou.model.GsonBean;

public abstract class BaseBao extends GsonBean{

    public abstract String sign();

}
