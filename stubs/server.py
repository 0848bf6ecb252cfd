#!/usr/bin/env python3
"""Replacement for the cab company's server (the real one can't be had): stdlib only, state in
memory, on this machine.

    python3 stubs/server.py [port] [newest version code] [download address] [forced 0/1]

Every call is a POST of a JSON object; the answer is {"code": 0, "data": {...}} or
{"code": 1, "msg": "..."}. The passenger's calls are the app's; the driver's side (/driver/...)
is sent by hand or by a test to move an order on. The order status codes are read from the
app's Constants.java, so both sides share them.
"""
import json, math, os, random, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CONSTANTS = os.path.join(HERE, '..', 'src/main/java/net/dorlevik/cabpassenger/common/Constants.java')
S = {k: int(v) for k, v in re.findall(r'ORDER_STATUS_(\w+) = (\d+);', open(CONSTANTS).read())}
UNFINISHED = (S['SEARCHING'], S['DISPATCHED'], S['GOT_ON'], S['PAYING'])
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
VERSION = {'versionCode': int(sys.argv[2]) if len(sys.argv) > 2 else 1,
           'url': sys.argv[3] if len(sys.argv) > 3 else 'http://localhost:%d/download' % PORT,
           'forced': len(sys.argv) > 4 and sys.argv[4] == '1'}
RADIUS = 3000  # metres within which a car is near a passenger or an order
STRATEGIES = [  # per car type: 1 taxi, 2 comfortable, 3 business, 4 luxury
    {'carType': 1, 'startPrice': 8, 'startKm': 3, 'pricePerKm': 1.6},
    {'carType': 2, 'startPrice': 10, 'startKm': 3, 'pricePerKm': 2.0},
    {'carType': 3, 'startPrice': 15, 'startKm': 3, 'pricePerKm': 2.8},
    {'carType': 4, 'startPrice': 25, 'startKm': 3, 'pricePerKm': 4.0}]
RETAINER_FEE = 2
codes, passengers, cars, orders = {}, {}, {}, {}


class Refused(Exception):
    pass


def distance(lat1, lon1, lat2, lon2):
    a = math.sin(math.radians(lat2 - lat1) / 2) ** 2 + math.cos(math.radians(lat1)) * \
        math.cos(math.radians(lat2)) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6378137 * math.asin(math.sqrt(a))


def free_cars_near(lat, lon, car_type=None):
    return [c for c in cars.values() if not c.get('orderId') and distance(lat, lon, c['lat'], c['lon']) <= RADIUS
            and car_type in (None, c['carType'])]


def car_view(car):
    return {k: car[k] for k in ('carNo', 'carType', 'lat', 'lon')}


def check_code(mobile, code):
    if not code or codes.get(mobile) != code:
        raise Refused('wrong verification code')
    del codes[mobile]


def order_of(p, *statuses):
    order = orders.get(p.get('orderId'))
    if not order:
        raise Refused('no such order')
    if order['orderStatus'] not in statuses:
        raise Refused('the order is not in a state for this')
    return order


def order_view(order):
    answer = {'orderStatus': order['orderStatus'], 'searchRadius': RADIUS,
              'carsFound': len(free_cars_near(order['orderLat'], order['orderLon'], order['carType']))}
    car = cars.get(order.get('carNo'))
    if car:
        answer['car'] = car_view(car)
        answer['driver'] = {k: car[k] for k in ('driverName', 'driverNo', 'driverMobile', 'compName', 'driverLevel')}
    if 'fee' in order:
        answer['fee'] = order['fee']
    return answer


def signed_in(passenger):
    answer = {'customer': passenger}
    for order in orders.values():
        if order['mobile'] == passenger['mobile'] and order['orderStatus'] in UNFINISHED:
            answer.update(order_view(order))
            answer['order'] = {k: v for k, v in order.items() if k not in ('fee', 'carNo', 'mobile')}
    return answer


def free(order, status):
    order['orderStatus'] = status
    car = cars.get(order.get('carNo'))
    if car:
        car['orderId'] = None


def code(p):
    codes[p['mobile']] = '%04d' % random.randrange(10000)
    return {'code': codes[p['mobile']]}


def login(p):
    check_code(p['mobile'], p.get('code'))
    return signed_in(passengers.setdefault(p['mobile'], {'mobile': p['mobile'], 'nickName': p['mobile']}))


def passenger(p):
    if p['mobile'] not in passengers:
        raise Refused('please sign in')
    return signed_in(passengers[p['mobile']])


def nickname(p):
    passengers[p['mobile']]['nickName'] = p['nickName']
    return {}


def change_mobile(p):
    new = p['newMobile']
    check_code(new, p.get('code'))
    if new in passengers:
        raise Refused('the mobile is taken')
    passengers[new] = passengers.pop(p['mobile'])
    passengers[new]['mobile'] = new
    for order in orders.values():
        if order['mobile'] == p['mobile']:
            order['mobile'] = new
    return {}


def create_order(p):
    order_id = str(len(orders) + 1)
    orders[order_id] = {'orderId': order_id, 'mobile': p['mobile'], 'carType': p['carType'],
                        'orderLat': p['orderLat'], 'orderLon': p['orderLon'], 'pickupPlace': p['orderAddrName'],
                        'destLat': p['destLat'], 'destLon': p['destLon'], 'destPlace': p['destAddrName'],
                        'orderTime': p['orderTime'], 'orderStatus': S['SEARCHING']}
    return {'orderId': order_id}


def cancel(p):
    order = order_of(p, S['SEARCHING'], S['DISPATCHED'])
    order['cancelReason'] = p['reason']
    free(order, S['PASSENGER_CANCELED'])
    return {}


def pay(p):
    order = order_of(p, S['PAYING'])
    order['payment'], order['payType'] = p['payment'], p['payType']
    free(order, S['FINISHED'])
    return {}


def evaluate(p):
    order = order_of(p, S['FINISHED'])
    order['evaluation'] = p['evaluation']
    return {}


def online(p):
    car = cars.setdefault(p['carNo'], {'orderId': None})
    car.update(p)
    return {}


def accept(p):
    order, car = order_of(p, S['SEARCHING']), cars.get(p.get('carNo'))
    if not car or car['orderId']:
        raise Refused('the car is not free')
    order['carNo'], order['orderStatus'], car['orderId'] = car['carNo'], S['DISPATCHED'], order['orderId']
    return {}


def fee(p, status):
    order = order_of(p, S['GOT_ON'])
    order['fee'] = {'amount': p['amount'], 'feeMile': p['feeMile']}
    order['orderStatus'] = status
    return {}


def set_status(p, before, after):
    order_of(p, before)['orderStatus'] = after
    return {}


ROUTES = {
    '/version': lambda p: VERSION,
    '/code': code,
    '/login': login,
    '/passenger': passenger,
    '/nickname': nickname,
    '/changeMobile': change_mobile,
    '/feeStrategies': lambda p: {'strategies': STRATEGIES, 'retainerFee': RETAINER_FEE},
    '/usableCars': lambda p: {'cars': [car_view(c) for c in free_cars_near(p['lat'], p['lon'])]},
    '/createOrder': create_order,
    '/tracking': lambda p: order_view(order_of(p, *S.values())),
    '/cancel': cancel,
    '/pay': pay,
    '/evaluate': evaluate,
    '/order': lambda p: order_of(p, *S.values()),
    '/driver/online': online,
    '/driver/accept': accept,
    '/driver/geton': lambda p: order_of(p, S['DISPATCHED']).update(orderStatus=S['GOT_ON'], fee={'amount': 0, 'feeMile': 0}) or {},
    '/driver/fee': lambda p: fee(p, S['GOT_ON']),
    '/driver/end': lambda p: fee(p, S['PAYING']),
    '/driver/cancel': lambda p: free(order_of(p, S['DISPATCHED']), S['DRIVER_CANCELED']) or {},
    '/driver/nocar': lambda p: set_status(p, S['SEARCHING'], S['NO_CAR']),
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            params = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or '{}')
            answer = {'code': 0, 'data': ROUTES[self.path](params)}
        except Refused as e:
            answer = {'code': 1, 'msg': str(e)}
        except (KeyError, ValueError, TypeError) as e:
            answer = {'code': 1, 'msg': 'bad request: %r' % e}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = HTTPServer(('localhost', PORT), Handler)
    print('cab server on port %d' % PORT, flush=True)
    server.serve_forever()
