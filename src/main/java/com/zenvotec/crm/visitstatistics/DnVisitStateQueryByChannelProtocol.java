/*
 * Holds the result of a visit statistics query by channel: a list of VisitInfo rows plus one
 * RouteInfo summary carrying a record count, a route name and a visit log. Both nested types are
 * plain getter/setter beans. VisitInfo additionally implements Parcelable, so a single visit row
 * can be placed in an Android Parcel. That is why its writeToParcel and CREATOR.createFromParcel
 * must read and write the same fields in the same order. The outer class declares Serializable,
 * and neither list nor route is checked for null.
 */
package com.zenvotec.crm.visitstatistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.List;

/**新客户拜访统计明细查询DnVisitStatQueryByChannel.
 *
 */
public class DnVisitStateQueryByChannelProtocol implements AppType, Serializable {
	
	/**
	 * The explicit serialization id keeps streams compatible only while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = -2423169782980475026L;

	/* 拜访信息=明细1 */
	private List<VisitInfo> visitInfo;
	
	/* 路线信息 */
	private RouteInfo routeInfo;
	
	public List<VisitInfo> getVisitInfo() {
		return visitInfo;
	}
	public void setVisitInfo(List<VisitInfo> visitInfo) {
		this.visitInfo = visitInfo;
	}
	
	public RouteInfo getRouteInfo() {
		return routeInfo;
	}
	public void setRouteInfo(RouteInfo routeInfo) {
		this.routeInfo = routeInfo;
	}
	
	/**
	 * totalCount is a primitive, so it reads 0 until set. The two strings read null until set.
	 */
	public static class RouteInfo implements AppType {

		/* 记录总数 */
		private int totalCount;
		/* 拜访路线名称 */
		private String routeName;
		/* 拜访日志 */
		private String visitlog;

		
		public int getTotalCount() {
			return totalCount;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
		public String getRouteName() {
			return routeName;
		}
		public void setRouteName(String routeName) {
			this.routeName = routeName;
		}
		public String getVisitlog() {
			return visitlog;
		}
		public void setVisitlog(String visitlog) {
			this.visitlog = visitlog;
		}
		
	}
	
	
	/**
	 * Parcelable is implemented by hand, so every new field must be added to both writeToParcel
	 * and createFromParcel at the same position.
	 */
	public static class VisitInfo implements AppType,Parcelable {

		/* 拜访流水号 */
		private int firstId;
		/* 渠道类型ID */
		private int channelId;
		/* 店铺名称 */
		private String shopName;
		/* 店铺地址 */
		private String shopAddress;
		/* 店铺id */
		private int shopId;
		/* 拜访起始时间 */
		private String startTime;
		/*备注信息 */
		private String remark;
		/*亮化照片*/
		private String lightPhoto;
		/*问题照片*/
		private String problemPhoto;
		public int getFirstId() {
			return firstId;
		}
		public void setFirstId(int firstId) {
			this.firstId = firstId;
		}
		public int getShopId() {
			return shopId;
		}
		public void setShopId(int shopId) {
			this.shopId = shopId;
		}
		public String getShopName() {
			return shopName;
		}
		public void setShopName(String shopName) {
			this.shopName = shopName;
		}
		public String getShopAddress() {
			return shopAddress;
		}
		public void setShopAddress(String shopAddress) {
			this.shopAddress = shopAddress;
		}
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getLightPhoto() {
			return lightPhoto;
		}
		public void setLightPhoto(String lightPhoto) {
			this.lightPhoto = lightPhoto;
		}
		public String getProblemPhoto() {
			return problemPhoto;
		}
		public void setProblemPhoto(String problemPhoto) {
			this.problemPhoto = problemPhoto;
		}
		/**
		 * Reads fields in write order, not declaration order: shopId comes first, then firstId.
		 * For example, a row written with shopId 7 and firstId 3 reads back with shopId 7 only
		 * because both sides put shopId first. Swapping the two reads would silently exchange the
		 * values.
		 */
		public static final Parcelable.Creator<VisitInfo> CREATOR = new Parcelable.Creator<VisitInfo>() {
			@Override
			public  VisitInfo createFromParcel(Parcel in) {
				VisitInfo form = new VisitInfo();
				form.setShopId(in.readInt());
				form.setFirstId(in.readInt());
				form.setShopName(in.readString());
				form.setShopAddress(in.readString());
				form.setChannelId(in.readInt());
				// Parcel.readString returns null where writeString wrote null, so null strings
				// survive the round trip.
				form.setStartTime(in.readString());
				form.setRemark(in.readString());
				form.setLightPhoto(in.readString());
				form.setProblemPhoto(in.readString());
				return form;
			}
			@Override
			public  VisitInfo[] newArray(int size) {
				return new VisitInfo[size];
			}
		};
		/**
		 * Returning 0 declares that the parcel carries no file descriptors.
		 */
		@Override 
		public int describeContents() {
			return 0;
		}
		/**
		 * The flags argument is ignored. The nine writes must stay in the exact sequence that
		 * createFromParcel reads.
		 */
		@Override
		public void writeToParcel(Parcel out, int arg1) {
			out.writeInt(shopId);
			out.writeInt(firstId);
			out.writeString(shopName);
			out.writeString(shopAddress);
			out.writeInt(channelId);
			out.writeString(startTime);
			out.writeString(remark);
			out.writeString(lightPhoto);
			out.writeString(problemPhoto);

		}
	}

}
