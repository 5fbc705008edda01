/*
 * Lets the user choose a quantity for each ProductSpec in a list, with plus and minus buttons per
 * row. Each row shows the spec name with its price through OrderUtils.showAmount, the stock, and
 * the chosen count stored in the ProductSpec itself. A click changes that count by one in place,
 * reports the spec's unit price to the OnCountClickListener so the host can keep a running total,
 * and calls notifyDataSetChanged so every row is rebuilt from the counts. The alternate drawables
 * ending in 2 mark the limits: minus at zero, plus when the count equals the stock.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.json.model.ProductSpec;
import com.quanevik.qqdistrict.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductSpecAdapter extends BaseAdapter{
	
	private List<ProductSpec> listDatas;
	private LayoutInflater inflater;
	private OnCountClickListener onCountClickListener;
	
	/**
	 * Both receive the spec's unit price after its count has changed by one; neither fires when a
	 * limit blocks the click.
	 */
	public interface OnCountClickListener{
		void add(float productSpecPrice);
		void deduce(float productSpecPrice);
	}

	public ProductSpecAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		listDatas = new ArrayList<ProductSpec>();
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The spec object is captured and changed by the buttons, so counts outlast rebinding and
		// can be read back through getListDatas.
		final ProductSpec product = listDatas.get(position);
		 ViewHolder holder;
	        // Both checks test the same condition, so a new holder is always paired with a new
	        // inflation, and a recycled view always yields its tag.
	        if (convertView == null) {
	            holder = new ViewHolder();
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        if (convertView == null) {
	
	            convertView = inflater.inflate(R.layout.product_spec_item, null);
	            holder.produce_name = (TextView) convertView
	                    .findViewById(R.id.produce_name);
	            holder.produce_restCount = (TextView) convertView.findViewById(R.id.produce_restCount);
	            holder.order_number_tv = (TextView) convertView
	                    .findViewById(R.id.order_number_tv);
	            holder.add_btn = (Button) convertView.findViewById(R.id.order_add_btn);
	            holder.deduce_btn = (Button) convertView.findViewById(R.id.order_deduce_btn);
	            convertView.setTag(holder);
	        }

	        // The ternary covers the whole concatenation: a null name shows empty text with no
	        // price, and otherwise the price follows the name inside parentheses with a yen sign.
	        holder.produce_name.setText(product.getProductSpecName()==null?"":product.getProductSpecName()+"(￥"+OrderUtils.showAmount(product.getProductSpecPrice())+")");
	        holder.produce_restCount.setText("库存"+product.getRestCount()+"件");
	        holder.order_number_tv.setText(""+product.getOrderProductCount());
	        
	        // Drawables are rebuilt from the count on every bind, so a recycled row never keeps
	        // the limit look of the spec it showed before.
	        holder.add_btn.setBackgroundResource(R.drawable.add_goods_btn);
	        if (product.getOrderProductCount()>0) {
	        	holder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn);
	        	if (product.getOrderProductCount()==product.getRestCount()) {
	        		holder.add_btn.setBackgroundResource(R.drawable.add_goods_btn2);
				}
			}else {
				holder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn2);
			}
	        
	        
	        // A final copy lets the anonymous listeners reach this bind's holder.
	        final ViewHolder finalHolder = holder;
	        holder.add_btn.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	// Example: stock 3, count 2; a click raises the count to 3 and reports the
	            	// price, then the check below switches plus to add_goods_btn2; a further click
	            	// only sets that drawable again.
	            	if (product.getOrderProductCount()==product.getRestCount()) {
	            		finalHolder.add_btn.setBackgroundResource(R.drawable.add_goods_btn2);
					}else {
		            	finalHolder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn);
		            	finalHolder.add_btn.setBackgroundResource(R.drawable.add_goods_btn);
		            	
		            	product.setOrderProductCount(product.getOrderProductCount()+1);
		            	finalHolder.order_number_tv.setText(""+product.getOrderProductCount());
		            	if (onCountClickListener!=null) {
		            		onCountClickListener.add(product.getProductSpecPrice());
						}
					}
	            	if (product.getOrderProductCount()==product.getRestCount()) {
	            		finalHolder.add_btn.setBackgroundResource(R.drawable.add_goods_btn2);
					}
	            	// Refreshing re-runs getView for visible rows, so drawables and text come back
	            	// from the changed counts.
	            	notifyDataSetChanged();
	            }
	        });
	
	        holder.deduce_btn.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View arg0) {
	            	// At zero the click changes nothing and fires no callback, so a count that
	            	// starts at zero or above never drops below zero.
	            	if (product.getOrderProductCount()==0) {
	            		finalHolder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn2);
					}else {
		            	finalHolder.add_btn.setBackgroundResource(R.drawable.add_goods_btn);
		            	finalHolder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn);
		            	
		            	product.setOrderProductCount(product.getOrderProductCount() - 1);
		            	
		            	finalHolder.order_number_tv.setText(""+product.getOrderProductCount());
		            	if (onCountClickListener!=null) {
		            		onCountClickListener.deduce(product.getProductSpecPrice());
						}
					}
	            	if (product.getOrderProductCount()==0) {
	            		finalHolder.deduce_btn.setBackgroundResource(R.drawable.deduce_goods_btn2);
					}
	            	notifyDataSetChanged();
	            }
	        });

	        return convertView;
	}
	
    private class ViewHolder {
        private TextView produce_name;
        private TextView produce_restCount;
        private Button add_btn;
        private Button deduce_btn;
        private TextView order_number_tv;
    }

	public List<ProductSpec> getListDatas() {
		return listDatas;
	}

	public void setListDatas(List<ProductSpec> listDatas) {
		this.listDatas = listDatas;
	}

	public OnCountClickListener getOnCountClickListener() {
		return onCountClickListener;
	}

	public void setOnCountClickListener(OnCountClickListener onCountClickListener) {
		this.onCountClickListener = onCountClickListener;
	}
	
	
}
