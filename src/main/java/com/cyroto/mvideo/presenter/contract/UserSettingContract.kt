/*
 * Pairs a user settings view with a presenter that offers avatar upload and profile update, both
 * driven by the same UserProfileUpdateParams type.
 */
package com.cyroto.mvideo.presenter.contract

import com.cyroto.mvideo.base.BaseDialogView
import com.cyroto.mvideo.base.BasePresenter
import com.cyroto.mvideo.mode.UserProfileUpdateParams

interface UserSettingContract {

    interface View : BaseDialogView<Presenter> {
        /**
         * Success carries a UserProfileUpdateParams, while failure below carries only a nullable
         * message.
         */
        fun onUpdateUserSuccess(params: UserProfileUpdateParams)

        fun onUpdateFail(msg: String?)
    }

    interface Presenter : BasePresenter {

        fun upLoadAvatar(params: UserProfileUpdateParams)

        fun updateUser(params: UserProfileUpdateParams)
    }
}
