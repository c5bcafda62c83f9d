/*
 * Dialog option listener whose callback does nothing, so every selected option is ignored.
 */
package com.evveria.familytree.activity

import app.dialog.TitleMessageOkDialog

class NumberChangeListener internal constructor() : TitleMessageOkDialog.OnDialogTitleMessageOkEventListener
{


    override fun onOptionSelected(optionSelected: Int)
    {


    }
}
