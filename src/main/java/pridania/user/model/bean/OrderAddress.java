package pridania.user.model.bean;

/**
 * 新增地址时填写的地址（还没有 id），字段同 AddressInfo。
 */
public class OrderAddress extends AddressInfo {
}
