/*
 * Lets the user pick a category to move a book into, from a grid built over the supplied list of
 * BookTypeByUserIDInfo. Each tap is checked against the book's current category id. A different
 * category is reported through OnChooseTypeListener.getText together with the book's ISBN. The
 * close view dismisses the dialog, but a choice leaves it open, so dismissal after a choice is up
 * to the listener.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.BookTypeAdapter;
import com.cyvaza.readingshare.bean.BookTypeByUserIDInfo;

import java.util.List;

public class MoveToDialog extends Dialog implements View.OnClickListener {

    private List<BookTypeByUserIDInfo> list_info;
    private OnChooseTypeListener choose_listener;
    private BookTypeAdapter bookTypeAdapter;
    private GridView gridView;
    private String fenlei_id;
    private String isbn;
    private Activity context;
    private View dimiss_moveto;
    public MoveToDialog(Activity c, List<BookTypeByUserIDInfo> list, OnChooseTypeListener listener, String bookIsbn, String type_id) {
        this(c, R.style.CustomProgressDialog,list,listener,bookIsbn,type_id);
    }

    public MoveToDialog(final Activity c,int theme, final List<BookTypeByUserIDInfo> list, OnChooseTypeListener listener, final String bookIsbn, String type_id) {
        super(c, theme);
        this.list_info=list;
        this.choose_listener=listener;
        this.isbn=bookIsbn;
        this.fenlei_id=type_id;
        setContentView(R.layout.dialog_movetoclassifica);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        gridView = (GridView) findViewById(R.id.booktype_gridview);
        // The adapter and the click handler read the same list, so grid positions match indices in
        // list_info.
        bookTypeAdapter =new BookTypeAdapter(list,c);
        gridView.setAdapter(bookTypeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current-category check comes first, so even the first entry is refused when
                // its id equals type_id. Every entry's getTypeId must be non-null.
                if (list_info.get(position).getTypeId().equals(fenlei_id)){
                    Toast.makeText(getContext(),"不可移动到当前分类",Toast.LENGTH_SHORT).show();
                }else {
                    // Position 0 is sent as the id "-1" whatever its own typeId, and the toast
                    // reports it as uncategorised. For example, tapping index 0 with isbn "X"
                    // calls getText("-1", "X").
                    if (position==0){
                        choose_listener.getText("-1",bookIsbn);
                        Toast.makeText(getContext(),"移动到未分类",Toast.LENGTH_SHORT).show();
                    }else {
                        // Other positions pass the entry's own typeId unchanged.
                        choose_listener.getText(list.get(position).getTypeId(),bookIsbn);
                    }
                }
            }
        });
        dimiss_moveto = findViewById(R.id.dimiss_moveto);
        dimiss_moveto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dimiss_moveto:
                dismiss();
                break;
            default:
                break;
        }
    }
    public interface OnChooseTypeListener{
        void onClick(View v);
        void getText(String type_id, String isbn);
    }
}
