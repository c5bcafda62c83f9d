/*
 * Dialog click listener that ignores every click; one shared instance serves all callers.
 */
package com.evveria.familytree.activity

import android.content.DialogInterface

internal class NoOpClickListener : DialogInterface.OnClickListener
{

    override fun onClick(dialogInterface: DialogInterface, i: Int)
    {
        // No operation
    }

    companion object
    {
        val instance = NoOpClickListener()
    }

}
