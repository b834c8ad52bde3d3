/*
 * Shows a list of strings, one per recycler_popup_list row. When a row is tapped, it passes the
 * row's string and index to the OnItemClick given at construction, and the caller decides what a
 * pick means.
 */
package com.dw.digife.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dw.digife.R
import com.dw.digife.interfaces.OnItemClick

class ListsAdapter(val context: Context, val list:ArrayList<String>, val itemClickListener: OnItemClick):RecyclerView.Adapter<ListsAdapter.ListsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListsAdapter.ListsHolder {
                val view=LayoutInflater.from(context).inflate(R.layout.recycler_popup_list,parent,false)
                return ListsHolder(view)
        }

        override fun getItemCount(): Int {
                return list.size
        }

        override fun onBindViewHolder(holder: ListsAdapter.ListsHolder, position:Int) {
                holder.tv_recycler_simple_text.text=list[position]
                // Each bind replaces the row's click listener, so a recycled row reports its
                // current item. The closure keeps the position of this bind, so list must not
                // change without a rebind.
                holder.itemView.setOnClickListener(
                        object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                        itemClickListener.onItemClick(list[position],position)

                                }
                        }
                )
        }

        /**
         * Holds the single text view so binds skip a lookup.
         */
        class ListsHolder(view: View):RecyclerView.ViewHolder(view){
                val tv_recycler_simple_text:TextView=view.findViewById(R.id.tv_recycler_simple_text)
        }
}
