/*
 * Abstract base for detail fragments. Once the activity exists, it reads the serialized BaseBao
 * stored under detail_bao, or shows a toast and finishes when no arguments were passed. Subclasses
 * supply an EventCor, and registerCor passes it to the host FixDetailActivity.
 */
package com.norvilia.loveyou.module.detailFix.details;

import android.os.Bundle;

import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.adapter.BaseBao;
import com.norvilia.loveyou.utils.ToastUtils;

public abstract class BaseDetailFragment extends BaseFragment{

    private BaseBao detailBao;
    private EventCor eventCor;

    public final void registerCor(){
        if(isCorEnabled()&&!isFinishingOrDestroyed()){
            // The cor is created once and then reused. If createCor returns null, nothing is
            // registered and a later call tries again. The host must be a FixDetailActivity or the
            // cast fails.
            if(eventCor == null) eventCor = createCor(); if(eventCor == null) return;
            ((FixDetailActivity)getActivity()).applyEventCor(this,eventCor);
        }
    }


    public abstract EventCor createCor();

    public abstract boolean isCorEnabled();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments()!=null){
            detailBao = (BaseBao) getArguments().getSerializable("detail_bao");
        }else{
            ToastUtils.showToast("找不到节点");
            BaseDetailFragment.this.finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
