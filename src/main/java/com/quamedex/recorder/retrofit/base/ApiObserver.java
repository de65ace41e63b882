/*
 * RxJava observer that sorts each item by its business result. onNext stores the item in data,
 * casts it to BaseResult and calls onResponse on isSuccess(), otherwise onFail with getMsg().
 * onError forwards to onFailure.
 */
package com.quamedex.recorder.retrofit.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T> implements Observer<T> {
    protected T data;

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T data) {
        this.data = data;
        // T must be a BaseResult type, otherwise this cast throws ClassCastException.
        BaseResult baseResult = (BaseResult) data;
        if (baseResult.isSuccess()) {
            onResponse(data);
        } else {
            onFail(data, baseResult.getMsg());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        onFailure(throwable);
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onResponse(T data);

    protected abstract void onFail(T data, String message);

    protected abstract void onFailure(Throwable throwable);

}
