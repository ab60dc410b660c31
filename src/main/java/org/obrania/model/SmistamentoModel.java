package org.obrania.model;

import eu.aequos.gogas.api.client.DeliveryOrderDTO;
import eu.aequos.gogas.api.client.DeliveryOrderItemDTO;
import eu.aequos.gogas.api.client.DeliveryProductDTO;
import eu.aequos.gogas.api.client.UserDTO;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.obrania.conversion.QuantityConvertion;
import org.obrania.parser.OrderSerializer;

/**
 * In-memory distribution model built from a DeliveryOrderDTO. Products are rows (itemList) and
 * users with an order are columns (orderList). The DTO is kept as originalOrder so it can be
 * written back.
 */
public class SmistamentoModel {

	private String idDataOrdine;
	private Map<String, User> usersMap; // lista di tutti gli utenti
	private Set<String> usersWithOrder; // lista degli utenti che hanno effettuato un'ordine
	private List<UserOrder> orderList;
	private List<OrderItem> itemList;
	private DeliveryOrderDTO originalOrder;
	/**
	 * True when the DTO does not ask to sort users by name. Users are then ordered by position,
	 * and headers show that position.
	 */
	private boolean sortByUserPositions;

	public String getIdDataOrdine() {
		return idDataOrdine;
	}

	public void setIdDataOrdine(String idDataOrdine) {
		this.idDataOrdine = idDataOrdine;
	}

	public Map<String, User> getUsersMap() {
		return usersMap;
	}
	
	public void setUsersMap(Map<String, User> usersMap) {
		this.usersMap = usersMap;
	}
	
	public Set<String> getUsersWithOrder() {
		return usersWithOrder;
	}
	
	public void setUsersWithOrder(Set<String> usersWithOrder) {
		this.usersWithOrder = usersWithOrder;
	}

	public UserOrder getUserOrder(int index) {
		return orderList.get(index);
	}

	public void addUserOrder(UserOrder userOrder) {
		orderList.add(userOrder);
	}

	public int getUserOrderCount() {
		return orderList.size();
	}
	
	public void setOrderList(List<UserOrder> orderList) {
		this.orderList = orderList;
	}

	public OrderItem getOrderItem(int index) {
		return itemList.get(index);
	}

	public int getOrderItemCount() {
		return itemList.size();
	}
	
	public void setItemList(List<OrderItem> itemList) {
		this.itemList = itemList;
	}

	public boolean isSortByUserPositions() {
		return sortByUserPositions;
	}

	public void setSortByUserPositions(boolean sortByUserPositions) {
		this.sortByUserPositions = sortByUserPositions;
	}
	
	/**
	 * Restituisce il modello dello smistamento a partire dal modello originale
	 * propagando le modifiche delle quantità consegnate in modo da poter essere
	 * sottomesso alle API
	 */
	private DeliveryOrderDTO toJSON() {

		// crea una mappa di ogni prodotto con la lista degli OrderItem di tutti gli utenti
		// che hanno richiesto quel prodotto
		Map<String, List<DeliveryOrderItemDTO>> deliveredOrderItemsByProduct = new HashMap<>();
		// Groups every user's entry by product id, so each product gets the list of user
		// quantities to submit.
		for (UserOrder userOrder : orderList) {
			String userId = userOrder.getUser().getId(); 
			for (Map.Entry<OrderItem, UserOrderEntry> entry : userOrder.getOrderEntries().entrySet()) {
				// determina il prodotto di questo ordine
				String productId = entry.getKey().getId();					
				
				// determina la lista di ordini effettuati da tutti gli utenti per quel prodotto
				List<DeliveryOrderItemDTO> deliveredOrderItems = deliveredOrderItemsByProduct.get(productId);
				// A product gets a list on first sight, even if all its entries are later skipped,
				// so it can end up with an empty list.
				if(deliveredOrderItems == null) {
					deliveredOrderItems = new ArrayList<>();
					deliveredOrderItemsByProduct.put(productId, deliveredOrderItems);
				}
				
				// l'ordine di questo utente a questo prodotto, che viene aggiunto alla lista
				// degli ordini a quel prodotto se non è una entry nuova rimasta vuota
				UserOrderEntry orderEntry = entry.getValue();
				Optional<DeliveryOrderItemDTO> deliveryOrderItem = convertOrderEntryToDTO(userId, orderEntry);
				deliveryOrderItem.ifPresent(deliveredOrderItems::add);
			}
		}
		
		// itera tutti i prodotti del modello originale in modo da aggiornare anche i dati
		// modificabili sul prodotto (completamento e imballaggio)
		for(DeliveryProductDTO deliveryProduct: this.originalOrder.getProducts()) {
			// Linear search per product. Products with no matching item keep their original
			// completion and box data.
			Optional<OrderItem> modelOrderItem = this.itemList.stream().filter(item -> item.getId().equals(deliveryProduct.getProductId())).findFirst();
			modelOrderItem.ifPresent(item -> {
				deliveryProduct.setCompleted(item.isFinished());
				// orderedPackages and packageWeight are doubles here and become BigDecimal only
				// for the API.
				deliveryProduct.setOrderedBoxes(BigDecimal.valueOf(item.getOrderedPackages()));
				deliveryProduct.setBoxWeight(BigDecimal.valueOf(item.getPackageWeight()));
			});
		}
		
		// infine aggiorna il modello originale con le quantità rimappate
		return this.originalOrder.cloneWithNewQuantities(deliveredOrderItemsByProduct);
	}

	/**
	 * Returns empty only for entries created during distribution that are still empty. Every other
	 * entry is submitted, including one whose quantity was cleared.
	 */
	private Optional<DeliveryOrderItemDTO> convertOrderEntryToDTO(String userId, UserOrderEntry orderEntry) {
		
		// le entry create durante lo smistamento e rimaste vuote non vengono sottomesse
		if(orderEntry.isNewlyCreated() && orderEntry.isEmpty()) {
			return Optional.empty();
		}
		
		DeliveryOrderItemDTO deliveryOrderItemDTO = new DeliveryOrderItemDTO();
		deliveryOrderItemDTO.setUserId(userId);
		// The requested quantity is always sent as zero; only the delivered quantities carry data.
		deliveryOrderItemDTO.setRequestedQty(BigDecimal.ZERO);
		deliveryOrderItemDTO.setOriginalDeliveredQty(QuantityConvertion.toBigDecimal(orderEntry.getOriginalQuantity()));
		deliveryOrderItemDTO.setFinalDeliveredQty(QuantityConvertion.toBigDecimal(orderEntry.getDeliveredQuantity()));
		deliveryOrderItemDTO.setChanged(orderEntry.quantityChanged());
		return Optional.of(deliveryOrderItemDTO);
	}
	
	/**
	 * Builds the model. Users come in display order; only users appearing in at least one
	 * product's order items get a column.
	 */
	private static SmistamentoModel createFromDeliveryOrderDTO(DeliveryOrderDTO dto) {
		SmistamentoModel model = new SmistamentoModel();
		model.originalOrder = dto;
		
		model.setIdDataOrdine(dto.getOrderId());
		// The flag is inverted: sorting by name in the DTO means positions are not used for column
		// headers.
		model.setSortByUserPositions(!dto.isSortUsersByName());
		
		// crea la lista di tutti gli utenti
		List<User> allUsers = getSortedUsers(dto)
								.map(u -> new User(u.getId(), u.getFirstName(), u.getLastName(), u.getEmail(), u.getPhone(), u.getPosition()))
								.collect(Collectors.toList());

		// crea un set con gli id degli utenti che hanno effettuato un ordine
		Set<String> usersWithOrder = dto.getProducts().stream()
									.flatMap(p -> p.getOrderItems().stream())
									.map(i -> i.getUserId())
									.collect(Collectors.toSet());

		// crea la lista di UserOrder fatta dagli utenti che hanno effettuato un ordine 
		List<UserOrder> userOrders = allUsers.stream().filter(u -> usersWithOrder.contains(u.getId())).map(UserOrder::new).collect(Collectors.toList());
		// toMap throws IllegalStateException if two users share an id.
		Map<String, UserOrder> userOrdersMap = userOrders.stream().collect(Collectors.toMap(o -> o.getUser().getId(), Function.identity()));
		
		// crea la lista di tutti i prodotti dove per ognuno è popolata la lista degli
		// OrderItem di ogni utente che ha fatto un ordine a quel prodotto
		List<OrderItem> orderItems = new ArrayList<>();
		for (DeliveryProductDTO product : dto.getProducts()) {
			// price, boxWeight and orderedBoxes are unboxed with doubleValue, so a null in the DTO
			// fails here.
			OrderItem orderItem = new OrderItem(product.getProductId(), product.getProductName(), product.getPrice().doubleValue(),
					product.getUnitOfMeasure(), product.getBoxWeight().doubleValue(), product.getOrderedBoxes().doubleValue(), product.isCompleted());
			orderItems.add(orderItem);
			
			// aggiunge un ordine per l'utente anche se se la quantità è BigDecimal.ZERO
			double totalWeight = 0;
			for (DeliveryOrderItemDTO item : product.getOrderItems()) {
				// The lookup is null if an order item names a user missing from the DTO's user
				// list; addOrderEntry would then fail.
				UserOrder userOrder = userOrdersMap.get(item.getUserId());
				Double originalQuantity = QuantityConvertion.toDouble(item.getOriginalDeliveredQty());
				Double deliveredQuantity = QuantityConvertion.toDouble(item.getFinalDeliveredQty());
				
				// crea la entry sull'ordine e la prepopola con la quantità ordinata e la quantità consegnata
				UserOrderEntry orderEntry = UserOrderEntry.withOriginalQuantity(originalQuantity, deliveredQuantity);
				userOrder.addOrderEntry(orderItem, orderEntry);

				// The initial total prefers the delivered quantity and falls back to the original.
				// Example: delivered null and original 2.5 adds 2.5; delivered 3 adds 3.
				if (deliveredQuantity != null) {
					totalWeight += deliveredQuantity.doubleValue();
				} else if(originalQuantity != null) {
					totalWeight += originalQuantity.doubleValue();
				}
			}
			// Entries with both quantities null add nothing.
			orderItem.setTotalWeight(totalWeight);
		}
		
		// crea la mappa con tutti gli utenti registrati al gasista
		Map<String, User> userMap = allUsers.stream().collect(Collectors.toMap(User::getId, Function.identity()));

		// inizializza il modello
		model.setUsersMap(userMap);
		model.setUsersWithOrder(usersWithOrder);
		model.setOrderList(userOrders);
		model.setItemList(orderItems);
		return model;
	}
	

	/**
	 * With name sorting the users keep the DTO's order, presumably already sorted. Otherwise they
	 * are sorted by position, which must be non-null.
	 */
	private static Stream<UserDTO> getSortedUsers(DeliveryOrderDTO dto) {
		if(dto.isSortUsersByName()) {
			return dto.getUsers().stream();
		}
		return dto.getUsers().stream().sorted(Comparator.comparing(UserDTO::getPosition));
	}

	public void saveOnFile(File outputFile) throws Exception {
		// Builds the output from originalOrder, whose products are updated in place by toJSON.
		DeliveryOrderDTO deliveryOrderDTO = toJSON();
		OrderSerializer.serialize(deliveryOrderDTO, outputFile);
	}

	public static SmistamentoModel parseFile(File inputFile) throws Exception {
		return createFromDeliveryOrderDTO(OrderSerializer.deserialize(inputFile));
	}

	/**
	 * Merges products marked completed in another file into this model. All checks run before any
	 * change, so a rejected merge leaves this model untouched.
	 */
	public void mergeFile(File inputFile) throws Exception {
		SmistamentoModel otherModel = SmistamentoModel.parseFile(inputFile);
		
		// tutti i prodotti del file da unire devono esistere nell'originale e non devono essere
		// stati dichiarati completati in entrambi i file
		Map<String, OrderItem> thisItemsMap = new HashMap<>();
		for (OrderItem item : this.itemList) {
			thisItemsMap.put(item.getId(), item);
		}
		for (OrderItem item : otherModel.itemList) {
			if (!thisItemsMap.containsKey(item.getId())) {
				throw new Exception("Il prodotto "+item.getDescription()+" non esiste nel file di destinazione, l'unione viene annullata, nessuna modifica è stata effettuata.");
			}
			// A product completed in both files would have two competing sets of quantities, so
			// the merge is refused.
			if (item.isFinished() && thisItemsMap.get(item.getId()).isFinished()) {
				throw new Exception("Il prodotto "+item.getDescription()+" è segnato come completato in entrambi i file, l'unione viene annullata, nessuna modifica è stata effettuata.");
			}
		}
		
		Map<String, UserOrder> thisOrderMap = getUserOrderMap(this.orderList);	
		Map<String, UserOrder> otherOrderMap = getUserOrderMap(otherModel.orderList);	
		for (OrderItem otherItem : otherModel.itemList) {
			// Only products completed in the other file are copied; unfinished ones are ignored.
			if(!otherItem.isFinished()) {
				continue;
			}
			OrderItem thisItem = thisItemsMap.get(otherItem.getId());
			
			// aggiorna i dati del prodotto
			thisItem.setOrderedPackages(otherItem.getOrderedPackages());
			thisItem.setPackageWeight(otherItem.getPackageWeight());
			thisItem.setPrice(otherItem.getPrice());
			thisItem.setActualTotalWeight(otherItem.getActualTotalWeight());
			thisItem.setFinished(true);		
			
			// unisce gli ordini per questo item
			mergeOrderItem(thisItem, otherItem, thisOrderMap, otherOrderMap);
			
			// aggiorna il peso totale del prodotto
			this.updateTotalWeight(thisItem);
		}
	}
	
	private Map<String, UserOrder> getUserOrderMap(List<UserOrder> userOrderlist) {
		Map<String, UserOrder> orderMap = new HashMap<>();
		for (UserOrder order : userOrderlist) {
			orderMap.put(order.getUser().getId(), order);
		}
		return orderMap;
	}

	private void mergeOrderItem(OrderItem thisItem, OrderItem otherItem, Map<String, UserOrder> thisOrderMap, 
			Map<String, UserOrder> otherOrderMap) {
		// Iterates all known users, so users absent from both files are visited too but change
		// nothing.
		for(String userId: this.usersMap.keySet()) {
			if (otherOrderMap.containsKey(userId)) {
				UserOrder otherUserOrder = otherOrderMap.get(userId);
				UserOrder thisUserOrder = thisOrderMap.get(userId);
				
				// se non esiste un ordine per questo utente lo crea e lo aggiunge alla lista degli ordini dell'utente
				if (thisUserOrder == null) { 
					// A user who ordered only in the other file gets a new column here, and is
					// added to usersWithOrder as well.
					thisUserOrder = new UserOrder(this.usersMap.get(userId));
					orderList.add(thisUserOrder);
					thisOrderMap.put(userId, thisUserOrder);
					this.usersWithOrder.add(userId);
				}
				
				// imposta la quantità dell'utente all'interno dell'ordine
				thisUserOrder.setQuantity(thisItem, otherUserOrder.getQuantity(otherItem));
			} else {
				// altrimenti l'utente non a effettuato l'ordine nel file da aggiungere allo smistamento e pertanto lo ignora, se esiste un ordine per questo
				// utente nell'ordine originale allora forza la quantità a null
				// perchè altrimenti esisterebbe la entry per questo utente e prodotto con quantità a zero nel json aggiornato
				UserOrder thisUserOrder = thisOrderMap.get(userId);
				if(thisUserOrder != null) {
					// null rather than zero, so no zero-quantity entry is produced for this user
					// and product.
					thisUserOrder.setQuantity(thisItem, null);
				}
			}
		}
	}

	public void updateTotalWeight(int orderItemIndex) {
		updateTotalWeight(this.itemList.get(orderItemIndex));
	}

	/**
	 * Sums quantities across all users, skipping nulls. Example: 1.5, null and 2 give 3.5.
	 */
	public void updateTotalWeight(OrderItem orderItem) {
		double totalProductQta = 0;
		for (UserOrder order : orderList) {
			Double qta = order.getQuantity(orderItem);
			if (qta != null) {
				totalProductQta += qta.doubleValue();
			}
		}
		orderItem.setTotalWeight(totalProductQta);
	}

	public double getTotalOrdered() {
		double orderTotalOrdered = 0D;
		for (OrderItem order : itemList) {
			orderTotalOrdered += order.getTotalAmount();
		}
		return orderTotalOrdered;
	}

	public double getTotalDispatched() {
		double orderTotalDispatched = 0D;
		for (UserOrder order : orderList) {
			orderTotalDispatched += order.getOrderTotal();
		}
		return orderTotalDispatched;
	}

}
