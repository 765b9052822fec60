/*
 * Supplies a banner pager with one image view per banner entry. Each view loads the banner's image
 * and, when tapped, opens the book details screen for a book id parsed from the banner's link.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.torteza.pchome.adapter.base.BaseBannerAdapter;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.entity.BannerEntity;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import java.util.List;

public class BannerAdapter extends BaseBannerAdapter {

    public BannerAdapter(Context context, List data) {
        super(context, data);
    }


    @Override
    protected View createView(View convertView, int position, Object data) {

        return createBannerView(convertView, position, (BannerEntity) data);
    }

    /**
     * Builds a new ImageView on every call and ignores convertView. On click, the text after the
     * last '=' of the link is parsed as the book id, so a link ending in "?id=123" gives 123. With
     * no '=' the whole link is parsed, and non-numeric text makes parseInt throw.
     */
    protected View createBannerView(View convertView, int position, final BannerEntity banner) {

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BookDetailsActivity.class);
                String linkurl = banner.getLinkurl();
                intent.putExtra("bookId", Integer.parseInt(linkurl.substring(linkurl.lastIndexOf("=")+1)));
                context.startActivity(intent);

            }
        });
        ImageDisplayUtils.display(banner.getImgurl(), imageView);

        return imageView;
    }
}
