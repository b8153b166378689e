/*
 * Describes a price list as a mutable Gson bean: scalar metadata, a validity window held as two
 * Date values, a payment method limited to the two constants of PaymentMethodEnum, and two nested
 * lists of price data and vehicle types. Nothing here checks the window, the ids or the fields
 * marked required in the Swagger annotations, and every field may stay null. Equality and hashing
 * walk all ten fields in the same order, and toString prints them one per line. Any new field must
 * therefore be wired into all three methods.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@ApiModel(description = "")
public class PriceList   implements Serializable {

    @SerializedName("id")
    private Integer id = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("description")
    private String description = null;

    /**
     * validFrom and expire are set independently, and no code here checks that validFrom comes
     * before expire.
     */
    @SerializedName("validFrom")
    private Date validFrom = null;

    @SerializedName("expire")
    private Date expire = null;

    /**
     * Gson matches these constants by their exact names, so the JSON values are the lowercase
     * spellings shown. Renaming a constant changes which incoming string it accepts.
     */
    public enum PaymentMethodEnum {

        selfpay,
        invoicing
    }

    @SerializedName("paymentMethod")
    private PaymentMethodEnum paymentMethod = null;

    @SerializedName("channelId")
    private Integer channelId = null;

    @SerializedName("active")
    private Boolean active = null;

    @SerializedName("priceListData")
    private List<PriceListData> priceListData = null;

    @SerializedName("vehicleTypes")
    private List<VehicleType> vehicleTypes = null;

    @ApiModelProperty(required = true, value = "")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ApiModelProperty(required = true, value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "")
    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    @ApiModelProperty(value = "")
    public Date getExpire() {
        return expire;
    }

    public void setExpire(Date expire) {
        this.expire = expire;
    }

    @ApiModelProperty(value = "")
    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @ApiModelProperty(value = "")
    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    @ApiModelProperty(value = "")
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @ApiModelProperty(value = "")
    public List<PriceListData> getPriceListData() {
        return priceListData;
    }

    /**
     * The setter stores the caller's list reference, and the getter hands that same list back.
     * Mutating it from outside therefore changes this object's equals and hashCode results, which
     * matters while the object sits in a hash-based collection.
     */
    public void setPriceListData(List<PriceListData> priceListData) {
        this.priceListData = priceListData;
    }

    @ApiModelProperty(value = "")
    public List<VehicleType> getVehicleTypes() {
        return vehicleTypes;
    }

    public void setVehicleTypes(List<VehicleType> vehicleTypes) {
        this.vehicleTypes = vehicleTypes;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PriceList priceList = (PriceList) obj;
        // Dates compare by their millisecond value, and lists compare element by element in order,
        // so the same entries in a different order make two price lists unequal. The getClass test
        // also keeps any subclass instance from equalling a PriceList.
        return (this.id == null ? priceList.id == null : this.id.equals(priceList.id)) && (this.name == null ? priceList.name == null : this.name.equals(priceList.name)) && (this.description == null ? priceList.description == null : this.description.equals(priceList.description)) && (this.validFrom == null ? priceList.validFrom == null : this.validFrom.equals(priceList.validFrom)) && (this.expire == null ? priceList.expire == null : this.expire.equals(priceList.expire)) && (this.paymentMethod == null ? priceList.paymentMethod == null : this.paymentMethod.equals(priceList.paymentMethod)) && (this.channelId == null ? priceList.channelId == null : this.channelId.equals(priceList.channelId)) && (this.active == null ? priceList.active == null : this.active.equals(priceList.active)) && (this.priceListData == null ? priceList.priceListData == null : this.priceListData.equals(priceList.priceListData)) && (this.vehicleTypes == null ? priceList.vehicleTypes == null : this.vehicleTypes.equals(priceList.vehicleTypes));
    }

    @Override
    public int hashCode() {
        // Starts from 17 and multiplies by 31 before adding each field's hash, with null counting
        // as 0. For id 5 the first step gives 527 + 5 = 532, which later steps keep scaling by 31
        // in wrapping int arithmetic.
        int i = (17 * 31) + (this.id == null ? 0 : this.id.hashCode());
        int i2 = (i * 31) + (this.name == null ? 0 : this.name.hashCode());
        int i3 = (i2 * 31) + (this.description == null ? 0 : this.description.hashCode());
        int i4 = (i3 * 31) + (this.validFrom == null ? 0 : this.validFrom.hashCode());
        int i5 = (i4 * 31) + (this.expire == null ? 0 : this.expire.hashCode());
        int i6 = (i5 * 31) + (this.paymentMethod == null ? 0 : this.paymentMethod.hashCode());
        int i7 = (i6 * 31) + (this.channelId == null ? 0 : this.channelId.hashCode());
        int i8 = (i7 * 31) + (this.active == null ? 0 : this.active.hashCode());
        int i9 = (i8 * 31) + (this.priceListData == null ? 0 : this.priceListData.hashCode());
        return (i9 * 31) + (this.vehicleTypes == null ? 0 : this.vehicleTypes.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields print as the word null, and the two lists print through their elements' own
        // toString, so the output grows with the nested data.
        sb.append("class PriceList {\n  id: ").append(this.id).append("\n  name: ").append(this.name).append("\n  description: ").append(this.description).append("\n  validFrom: ").append(this.validFrom).append("\n  expire: ").append(this.expire).append("\n  paymentMethod: ").append(this.paymentMethod).append("\n  channelId: ").append(this.channelId).append("\n  active: ").append(this.active).append("\n  priceListData: ").append(this.priceListData).append("\n  vehicleTypes: ").append(this.vehicleTypes).append("\n}\n");
        return sb.toString();
    }
}
